/*
 * Manager is an abstract base that gives subclasses three helpers: network calls passed to a
 * WebService, saving and loading AppData through SerializeAndDeserializePOJO, and an ORMLite Dao.
 * Every constructor chains through the no-argument one, so the serializer always exists. The web
 * service exists only after the ApiParser/listener constructor or initWebService runs, and the Dao
 * only after Manager(Dao). Network methods called before that throw IllegalStateException, and
 * getDao throws RuntimeException.
 */
package com.quavodor.school.application.model.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quavodor.school.application.QuavodorApplication;
import com.quavodor.school.application.model.data.AppData;
import com.quavodor.school.application.model.database.FrameworkORMDatabaseHelper;
import com.quavodor.school.application.model.listener.OnAPIResponseListener;
import com.quavodor.school.application.model.parser.ApiParser;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public abstract class Manager implements WebServiceRules, SerializeAndDeserializePOJORules {

    /**
     * Null until the listener constructor or initWebService runs. Each initWebService call
     * replaces it with a fresh instance.
     */
    private WebService webService;
    private SerializeAndDeserializePOJO serializeAndDeserializePOJO;
    private Dao dao;

    /**
     * Calls this() first so the serializer is created. The Dao stays null here.
     */
    public Manager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        this();
        webService = new WebService(apiParser, onApiResponseListener);
    }

    public Manager() {
        serializeAndDeserializePOJO= new SerializeAndDeserializePOJO();
    }

    /**
     * Leaves webService null, so initWebService must run before any network method.
     */
    public Manager(Dao dao) {
        this();
        this.dao = dao;
    }

    /********************* WebService methods *****************************************/
    @Override
    public void getData(String reqUrl, Map<String, String> header, final String REQUEST_TAG) {

        // Every network method applies the same guard and fails fast rather than delegating to a
        // null web service.
        if (webService == null)
            throw new IllegalStateException(WebService.WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE);
        else
            webService.getData(reqUrl, header, REQUEST_TAG);
    }


    @Override
    public void putData(String reqUrl, Map<String, String> header, final Map<String, String> putParams, final String REQUEST_TAG) {

        if (webService == null)
            throw new IllegalStateException(WebService.WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE);
        else
            webService.putData(reqUrl, header, putParams, REQUEST_TAG);
    }


    @Override
    public void postData(String reqUrl, Map<String, String> header, final Map<String, String> postParams, final String REQUEST_TAG) {

        if (webService == null)
            throw new IllegalStateException(WebService.WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE);
        else
            webService.postData(reqUrl, header, postParams, REQUEST_TAG);
    }

    @Override
    public void uploadFiles(String reqUrl, Map<String, String> header, final Map<String, String> postParams, Map<String, File> files, final String REQUEST_TAG) {
        if (webService == null)
            throw new IllegalStateException(WebService.WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE);
        else
            webService.uploadFiles(reqUrl, header, postParams, files, REQUEST_TAG);
    }

    /**
     * Also throws when no web service exists, even though nothing could have been queued.
     */
    @Override
    public void cancelRequestByTag(final String REQUEST_TAG) {
        if (webService == null)
            throw new IllegalStateException(WebService.WEB_SERVICE_INITIALISATION_EXCEPTION_MESSAGE);
        else
            webService.cancelRequestByTag(REQUEST_TAG);
    }

    /********************* SerializeAndDeserializePOJO methods *****************************************/

    @Override
    public AppData getDeSerializedBeanObject(Context cxt, String requestKey) throws IOException {

        // Never null here, because every constructor creates the serializer.
        return serializeAndDeserializePOJO.getDeSerializedBeanObject(cxt, requestKey);
    }

    @Override
    public void saveSerializedBeanObject(Context cxt, String requestKey, AppData requestStatusBO) throws IOException {

        serializeAndDeserializePOJO.saveSerializedBeanObject(cxt, requestKey, requestStatusBO);
    }

    @Override
    public boolean cleanSerializedFile(Context cxt, String requestKey) {
        return serializeAndDeserializePOJO.cleanSerializedFile(cxt, requestKey);
    }


    public Dao getDao() {
        if (dao == null)
            throw new RuntimeException("Dao object is not initialized you must initialise it Using super(Dao dao);");
        else
            return dao;
    }

    /**
     * Returns the application-wide helper, independently of the dao field.
     */
    public FrameworkORMDatabaseHelper getHelper() {
        return QuavodorApplication.getInstance().getHelper();
    }

    /**
     * A new WebService starts with response caching off, so setShouldCacheTheResponse must be
     * called again after this.
     */
    public void initWebService(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {

        this.webService = new WebService(apiParser, onApiResponseListener);
    }

    /**
     * Unlike the other network methods, this is silently ignored when no web service exists yet.
     */
    public void setShouldCacheTheResponse(boolean shouldCacheTheResponse) {
        if (webService != null) {
            webService.setShouldCacheTheResponse(shouldCacheTheResponse);
        }
    }

}
