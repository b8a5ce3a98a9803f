/*
 * Builds sample data for the format tests from nested HashMaps and ArrayLists, creating fresh
 * objects on every call so that callers may change them. getData gives a flat record with a
 * two-entry list, and getComplexData nests lists two levels deep. getComplexData4HangZhou gives a
 * populated tree, and getComplexData4HangZhou1 gives the same upper layout with empty strings.
 */
package com.icbc.ctp.format.test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Data
{
    public static Map getData()
    {
        Map result = new java.util.HashMap();
        result.put("name", "alice");
        // age is an autoboxed Integer, unlike the String leaves elsewhere, so the formatter meets
        // a non-string value.
        result.put("age", 24);

        List phone = new ArrayList();
        Map p1 = new java.util.HashMap();
        p1.put("name", "n78");
        Map p2 = new java.util.HashMap();
        p2.put("name", "k750");
        phone.add(p1);
        phone.add(p2);
        result.put("phone", phone);
        return result;
    }


    public static Map getComplexData()
    {
        Map result = new java.util.HashMap();
        // The TeacherName and Sex values contain <, >, & and a double quote, so a round trip
        // exercises escaping.
        result.put("TeacherName", "<MissWang>");
        result.put("Sex", "Female&\" ");
        List I = new ArrayList();
        Map p1 = new java.util.HashMap();
        p1.put("Grade", "2");

        List detailIcoll = new ArrayList();
        Map d1 = new java.util.HashMap();
        d1.put("English", "80");
        d1.put("Chinese", "81");
        d1.put("Ger", "82");

        Map d2 = new java.util.HashMap();
        d2.put("English", "90");
        d2.put("Chinese", "91");
        d2.put("Ger", "92");
        detailIcoll.add(d1);
        detailIcoll.add(d2);

        p1.put("detailIcoll", detailIcoll);

        Map p2 = new java.util.HashMap();
        p2.put("Grade", "3");

        List detailIcol2 = new ArrayList();
        Map d3 = new java.util.HashMap();
        d3.put("English", "800");
        d3.put("Chinese", "810");
        d3.put("Ger", "820");

        Map d4 = new java.util.HashMap();
        d4.put("English", "900");
        d4.put("Chinese", "910");
        d4.put("Ger", "920");
        detailIcol2.add(d3);
        detailIcol2.add(d4);

        // The key is detailIcoll in both grades even though the variable is named detailIcol2, so
        // both grades have the same structure.
        p2.put("detailIcoll", detailIcol2);

        I.add(p1);
        I.add(p2);

        result.put("I", I);

        return result;
    }

    public static Map getComplexData4HangZhou()
    {
        Map result = new HashMap();
        // PRIVATE wraps COSP_MSG, which wraps a second map also keyed PRIVATE, so the same name
        // appears at two depths.
        Map PRIVATE= new HashMap();
        Map COSP_MSG = new HashMap();
        PRIVATE.put("COSP_MSG", COSP_MSG);
        Map PRIVATE1 = new HashMap();
        COSP_MSG.put("PRIVATE", PRIVATE1);
        // BankCode holds all five XML special characters in one value.
        PRIVATE1.put("BankCode", "'<>\"&");
        PRIVATE1.put("BusinessCode", "01");
        PRIVATE1.put("UserCode", "0000000000000000000000000000000000000001");
        
        Map PUBLIC = new HashMap();
        result.put("PUBLIC",PUBLIC);
        PUBLIC.put("TRX_ACCEPT_TIMESTAMP", "20051024093012");
        
        List user =new ArrayList();
        PRIVATE1.put("user",user);
        Map user1=new HashMap();
        Map user2  = new HashMap();
        user.add(user1);
        user.add(user2);
        user1.put("ID","110101190001011234");
        user1.put("Name","张三");
        user2.put("ID","110101190001011234");
        user2.put("Name","张三");
        
        
        result.put("PRIVATE", PRIVATE);
        
        
        return result;
    }
    public static Map getComplexData4HangZhou1()
    {
        Map result = new HashMap();
        Map PRIVATE= new HashMap();
        Map COSP_MSG = new HashMap();
        PRIVATE.put("COSP_MSG", COSP_MSG);
        Map PRIVATE1 = new HashMap();
        COSP_MSG.put("PRIVATE", PRIVATE1);
        // Same upper layout as getComplexData4HangZhou, but the leaves are empty strings and there
        // is no user list.
        PRIVATE1.put("BankCode", "");
        PRIVATE1.put("BusinessCode", "");
        PRIVATE1.put("UserCode", "");
        
        Map PUBLIC = new HashMap();
        result.put("PUBLIC",PUBLIC);
        PUBLIC.put("TRX_ACCEPT_TIMESTAMP", "");
        result.put("PRIVATE", PRIVATE);
        return result;
    }
}
