/*
 * Lists four call request kinds: accept, end, speaker and init.
 */
package cz.dratemex.ihcta.activity;

public enum CallRequest {
    accept,
    end,
    speaker,
    init
}
