package cn.edu.pellazo.lcell.listenlessionsmaster.api.service;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Code;

/**
 * The reply to GET users/verify_config: whether the SMS service is on (phone): the same reply that
 * the app reads as Code on that path.
 */
public class VerifyConfig extends Code {
}
