/*
 * Keeps a fixed question-to-answer table for the client and, for the server, maps that record
 * answers per client ID. init must run first, because all three maps stay null until it creates
 * them.
 */
package com.example.msiacb3.remotemysticlight.RemoteLED;

import java.util.HashMap;
import java.util.Map;

public class QuestionAnswer {
//Client
    public Map<String,String> QADictionary;
    private String[] QAKey={"a","b","c","d","e"};
    private String[] QAValue={"0","1","2","3","4"};

    //Server
    public Map<String,String> QuestionList;

    //Server
    public Map<String,String> AnswerList;

    public void init()
    {
        QADictionary= new HashMap<>();
        QuestionList= new HashMap<>();
        AnswerList= new HashMap<>();
        for(int i=0;i<QAKey.length;i++)
            QADictionary.put(QAKey[i],QAValue[i]);
    }

    /**
     * For example, "c" gives "2", which is stored under ClientID and replaces any earlier answer.
     * An unknown question stores and returns null, and a call before init is caught and also
     * returns null.
     */
    public String GetAnswer(String question,String ClientID)
    {
        String strResult=null;
        try
        {
            strResult=QADictionary.get(question);
            if(AnswerList.containsKey(ClientID))
                AnswerList.remove(ClientID);
            AnswerList.put(ClientID,strResult);
        }catch (Exception ex)
        {
            strResult=null;

        }

        return  strResult;
    }




}
