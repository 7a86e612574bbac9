package com.rentevia.gamebox.domain;

/**
 * The server's answer to a request: code "1" is success, msg says why not, data is the payload.
 */
public class ResultCode {
    public String code;
    public String msg;
    public String data;
}
