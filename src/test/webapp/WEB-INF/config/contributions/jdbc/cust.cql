<?xml version="1.0" encoding="UTF-8"?>
<!-- Procedures of the database-access tests (src/test/resources/jdbc-test.sql). -->
<sqls>
  <procedure id="qryCust" procedureName="ctp_test.proc_qry_cust" succCode="0">
    <input src="city"/>
    <resultContext>
      <property name="retCode"/>
      <property name="retMsg"/>
      <property name="custCount"/>
    </resultContext>
    <resultList id="custs">
      <property name="id"/>
      <property name="name"/>
      <property name="amount"/>
    </resultList>
    <errorMsgTable errorMsgField="retMsg">
      <property returnValue="2" errorCode="TEST-0002"/>
    </errorMsgTable>
  </procedure>

  <procedure id="addCust" procedureName="ctp_test.proc_add_cust">
    <input src="cust.id"/>
    <input src="cust.name"/>
    <input src="cust.city"/>
    <input src="cust.amount"/>
    <resultContext>
      <property name="retCode"/>
      <property name="retMsg"/>
    </resultContext>
    <errorMsgTable errorMsgField="retMsg">
      <property returnValue="3" errorCode="TEST-0003"/>
    </errorMsgTable>
  </procedure>

  <!-- One call per element of custList, all in one transaction. -->
  <procedure id="addCusts" procedureName="ctp_test.proc_add_cust" inputList="custList" trxType="batch">
    <input src="custList.?.id"/>
    <input src="custList.?.name"/>
    <input src="custList.?.city"/>
    <input src="custList.?.amount"/>
    <resultContext>
      <property name="retCode"/>
      <property name="retMsg"/>
    </resultContext>
    <errorMsgTable errorMsgField="retMsg">
      <property returnValue="3" errorCode="TEST-0003"/>
    </errorMsgTable>
  </procedure>

  <!-- The same batch, its list taken from an order. -->
  <procedure id="addOrderCusts" procedureName="ctp_test.proc_add_cust" inputList="order.custList" trxType="batch">
    <input src="order.custList.?.id"/>
    <input src="order.custList.?.name"/>
    <input src="order.custList.?.city"/>
    <input src="order.custList.?.amount"/>
    <resultContext>
      <property name="retCode"/>
      <property name="retMsg"/>
    </resultContext>
  </procedure>

  <!-- The customer rows go to a CSV file under the web root instead of the context. -->
  <procedure id="qryCustFile" procedureName="ctp_test.proc_qry_cust" listSaveToFile="custs(ID,NAME,AMOUNT){id,name,amount}">
    <input src="city"/>
    <resultContext>
      <property name="retCode"/>
      <property name="retMsg"/>
      <property name="custCount"/>
    </resultContext>
    <resultList id="custs">
      <property name="id"/>
      <property name="name"/>
      <property name="amount"/>
    </resultList>
  </procedure>

  <!-- The same query with a typed input. -->
  <procedure id="qryCustTyped" procedureName="ctp_test.proc_qry_cust">
    <input src="city" type="String"/>
    <resultContext>
      <property name="retCode"/>
      <property name="retMsg"/>
      <property name="custCount"/>
    </resultContext>
    <resultList id="custs">
      <property name="id"/>
    </resultList>
  </procedure>

  <!-- The count of a city's customers, with a return code of type int. -->
  <procedure id="countCust" procedureName="ctp_test.proc_count_cust">
    <input src="city"/>
    <resultContext>
      <property name="retCode" type="int"/>
      <property name="custCount"/>
    </resultContext>
    <errorMsgTable>
      <property returnValue="2" errorCode="TEST-0002"/>
    </errorMsgTable>
  </procedure>
</sqls>
