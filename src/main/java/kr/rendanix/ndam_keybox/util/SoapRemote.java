/*
 * Sends an AES-encrypted query string and a request name to a .NET SOAP web service and returns
 * the response as text. Procedure_List builds a SOAP 1.1 message for the Procedure_List_DEC
 * operation, posts it over HTTP, and blocks until a reply arrives or the timeout passes. The
 * remaining getters return fixed strings.
 */
package kr.rendanix.ndam_keybox.util;

import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SoapRemote {
    final String NAMESPACE = "http://tempuri.org/";
    // the "asmx_json" system property points the app at another server (the stand-in in stubs/)
    final String asmx_json = System.getProperty("asmx_json", "https://api.query-host.example/sub_asmx/asmx_json_query.asmx");

    /**
     * ksoap2 reads this as milliseconds, so calls give up after ten seconds.
     */
    final int TIME_OUT = 10000;

    public String Procedure_List(String sSendQuery, String sMakeSP) {
        // If aes_E fails, the text "FAIL" goes out as sQuery and the server's answer is still
        // returned as usual.
        SoapObject C_SO = new SoapObject(NAMESPACE, "Procedure_List_DEC");
        // sQuery 속성에 암호화한 SQL 쿼리문을 넣는다
        C_SO.addProperty("sQuery", AES256.aes_E(sSendQuery));
        // sMakeSP is sent unencrypted, exactly as given.
        C_SO.addProperty("sRequest", sMakeSP);

        SoapSerializationEnvelope C_SSE = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        C_SSE.setOutputSoapObject(C_SO);
        // dotNet makes ksoap2 encode the request the way ASP.NET services expect, with elements in
        // the service namespace.
        C_SSE.dotNet = true;

        // The call blocks the calling thread, so on Android it has to run off the main thread, or
        // the platform rejects the network access.
        HttpTransportSE httpTransport = new HttpTransportSE(asmx_json, TIME_OUT);
        String query_result;
        try {
            // SOAP_ACTION: 네임스페이스 + 메서드명
            httpTransport.call(NAMESPACE+"Procedure_List_DEC", C_SSE);
            query_result = C_SSE.getResponse().toString(); // 응답결과가 저장됨
        } catch ( IOException | XmlPullParserException exr ) {
            Log.e("zz:exr",exr.toString());
            // Network and XML parse errors become the string "ERROR", so callers can tell failure
            // from a reply only by this value.
            query_result = "ERROR";
        }

        // Both the plain, unencrypted query and the result are written to the log on each call.
        Log.v("zz:query", sSendQuery);
        Log.i("zz:result", query_result);
        return query_result;
    }
    /**
     * Each getter returns the same fixed string on every call.
     */
    public String getRESULT() {
        return "result";
    }
    public String getMESSAGE() {
        return "message";
    }
    public String getSUCCESS() {
        return "Success";
    }
    public String getBODY() {
        return "body";
    }
}
