package com.welrevex.equimera.service;

/**
 * Where the app's server lives. Loopback by default; tests set BASE_URL to the stand-in server
 * (stubs/stub/EquimeraServer.java), e.g. "http://127.0.0.1:" + server.getPort() + "/".
 */
public class ServerConfig {

    public static String BASE_URL = "http://127.0.0.1:8080/";
}
