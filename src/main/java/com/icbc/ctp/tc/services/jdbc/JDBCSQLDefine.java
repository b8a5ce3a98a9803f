package com.icbc.ctp.tc.services.jdbc;

import com.icbc.cte.base.CTEException;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class JDBCSQLDefine implements Serializable, Cloneable{

	private static final long serialVersionUID = -1570361340511259349L;
public String sqlType = null;
		public String sqlExp = null;
		
		public Vector<String> vOutput = new Vector<String>(5);
		public Vector<String[]> vInput = new Vector<String[]>(5);
		//for db check oicoll input datas
		public String iCollName = null; 
		public String succCond = null; //成功条件,格式如 ==|00
		
		public boolean isAppend = false;
		public String name = null;
		
		//try to parse the success condition
		public boolean isSucc(int iResult)throws CTEException{
			// A null condition accepts every result.
			if(succCond==null) return true;//NO any condition
			int result;
			String op;
			// Format is "op|number". For example ">=|1" with iResult 3 gives true. Without "|",
			// substring throws, and a non-numeric number throws NumberFormatException.
			int idx = succCond.indexOf("|");
			op = succCond.substring(0,idx);
			result = Integer.parseInt(succCond.substring(idx+1).trim());
			// op is not trimmed, so " ==|0" matches no operator and ends in the CTEException.
			if(op.equals("==")) {
				return result==iResult?true:false;
			}
			if(op.equals(">")) {
				return iResult>result?true:false;
			}			
			if(op.equals("<")) {
				return iResult<result?true:false;
			}
			if(op.equals(">=")) {
				return iResult>=result?true:false;
			}
			if(op.equals("<=")) {
				return iResult<=result?true:false;
			}
			if(op.equals("!=")) {
				return iResult!=result?true:false;
			}					
			throw new CTEException("SQL definition error： parameter [succCond=" + succCond + "] can not be parse, only [==,>,<,>=,<=，!=] can be parse");	
		}
		
		/*
		 * 输出字段格式有以下几种写法：
			select id from  ABC		   ==>id
			select ID from ABC         ==>ID
			select ABC.Id from ABC     ==>ABC_Id
			select ABC.Id  asdf from   ABC  ==>asdf
			select ABC.Id  asdf,bgf from ABC ==> asdf bgf
	    	select ABC asdf, ABCXYZ aaxyz from DEF ==> asdf aaxyz
			select asdf, max(a+b) as c, sd from ABC; ==> asdf c sd
			select ABC./oData/voucher/cnd as cnd from ABC where id='123'==> cnd
*/
		public void initOutput(){
			// Only an exact lowercase "select" type produces output names. sqlExp must start with
			// "select " (7 characters).
			if(sqlType.equals("select")){
				String txxStr = sqlExp.toLowerCase();
				// The column list ends at the first "from" in any case, matched even inside a
				// word.
				int iFrom = txxStr.indexOf("from");
				String columnStr = sqlExp.substring(7, iFrom);
				StringTokenizer token = new StringTokenizer(columnStr, ",");
				
				while(token.hasMoreElements()){
					String tmpStr = (String) token.nextElement();
					tmpStr = tmpStr.trim();
					//看有没有赋予别名，因为有别名，就直接使用别名，不作后续加工
					int lastSp = tmpStr.lastIndexOf(" ");
					if(lastSp!=-1)
						tmpStr = tmpStr.substring(lastSp+1);
					//如果结果字段有“.”，则把第一个“.”换成“_”
					int iDot = tmpStr.indexOf(".");
					if(iDot!=-1){
						// Only the first dot is replaced: "a.b.c" gives "a_b.c".
						tmpStr = tmpStr.substring(0,iDot)+"_"+tmpStr.substring(iDot+1);
					}
										
					//sessCtx、　servCtx的特殊处理
					if (tmpStr.contains("sessCtx_")) {
						tmpStr = tmpStr.replaceAll("sessCtx_", "sessCtx.");
					}
					if (tmpStr.contains("servCtx_")) {
						tmpStr = tmpStr.replaceAll("servCtx_", "servCtx.");
					}
					
					// Appends without clearing, so calling initOutput twice duplicates the names.
					vOutput.addElement(tmpStr);
				}
			}
		}

		// A copy with its own output names, for one execution to fill in.
		public JDBCSQLDefine clone() throws CloneNotSupportedException{
			JDBCSQLDefine def = (JDBCSQLDefine) super.clone();
			def.vOutput = new Vector<String>(vOutput);
			return def;
		}

}
