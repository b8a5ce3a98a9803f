<?xml version="1.0" encoding="UTF-8"?>
<!-- A procedure that returns dynamic result sets (tdProc="true": the env TD_driver names the
     callback), on the MariaDB of .ci/mariadb (src/test/resources/jdbc-mariadb.sql). -->
<sqls>
  <procedure id="qryCustTd" procedureName="proc_qry_cust" dbResource="MARIADB" tdProc="true">
    <input src="city" type="String"/>
    <resultContext>
      <property name="retCode"/>
      <property name="retMsg"/>
    </resultContext>
    <resultObject id="summary">
      <property name="count"/>
      <property name="total"/>
    </resultObject>
    <resultList id="custs">
      <property name="id"/>
      <property name="name"/>
      <property name="amount"/>
    </resultList>
    <errorMsgTable errorMsgField="retMsg">
      <property returnValue="2" errorCode="TEST-0002"/>
    </errorMsgTable>
  </procedure>
</sqls>
