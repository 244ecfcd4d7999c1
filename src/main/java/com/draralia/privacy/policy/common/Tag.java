/*
 * Lists the four agreement documents as enum constants.
 */
package com.draralia.privacy.policy.common;

/**
 * 协议文档；WebActivity的"tag"参数为其序号
 */
public enum Tag {
    /**
     * Ordinals run 0 to 3 in this order, so reordering or inserting constants changes which
     * document a passed tag selects.
     */
    USER_AGREEMENT, PRIVACY_POLICY, TOP_UP_AGREEMENT, SERVICE_AGREEMENT
}
