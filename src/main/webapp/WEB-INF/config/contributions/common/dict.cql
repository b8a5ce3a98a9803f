<?xml version="1.0" encoding="UTF-8"?>
<!-- The procedure of the operation dictprocedureop (static dictionaries). -->
<sqls>
  <procedure id="proc_ctp_lg_gendict_query" procedureName="pckg_ctp_lg_DICT.proc_ctp_lg_gendict_query" succCode="0">
    <input src="tableName"/>
    <input src="typeColumn"/>
    <input src="codeColumn"/>
    <input src="valueColumn"/>
    <input src="langColumn"/>
    <resultContext>
      <property name="retCode"/>
      <property name="retMsg"/>
    </resultContext>
    <resultList id="gendict">
      <property name="dicttype"/>
      <property name="dictcode"/>
      <property name="dictvalue"/>
      <property name="dictlang"/>
    </resultList>
    <errorMsgTable errorMsgField="retMsg">
      <property returnValue="1" errorCode="dict4ctp-0011"/>
    </errorMsgTable>
  </procedure>
</sqls>
