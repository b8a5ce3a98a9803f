<?xml version="1.0" encoding="UTF-8"?>
<!-- Procedures that return dynamic result sets (tdProc="true": the env TD_driver names the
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
  <procedure id="qryCustMinTd" procedureName="proc_qry_cust_min" dbResource="MARIADB" tdProc="true">
    <input src="min"/>
    <resultContext>
      <property name="retCode"/>
    </resultContext>
    <resultList id="custs" class="com.icbc.cte.base.KeyedCollection">
      <property name="id"/>
      <property name="name"/>
      <property name="amount"/>
    </resultList>
    <resultObject id="summary">
      <property name="count"/>
      <property name="total"/>
    </resultObject>
  </procedure>
</sqls>
