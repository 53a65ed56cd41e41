package cn.edu.pellazo.lcell.listenlessionsmaster.api.service;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Code;

/**
 * The reply to GET users/verify_phone with more: whether the code is right (success) and the code
 * to reset the password with (code): the same reply that the app reads as Code on that path.
 */
public class VerifyCodeStatsForResult extends Code {
}
