package cn.edu.pellazo.lcell.listenlessionsmaster.api.service;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Code;

/**
 * The reply to GET users/verify_phone: whether the code is right (success) or has expired
 * (timeout): the same reply that the app reads as Code on that path.
 */
public class VerifyCodeStatus extends Code {
}
