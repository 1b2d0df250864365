package ObnoRix.SSHCommon;

/** SSH constants */
public final class SBSSHConstants {

    private static final void SBSSHCONSTANTS_$$_finalize_implicit() {}

    /** Returns textual name of SSH packet type by its code
    @param code SSH packet code	*/
    public static final String getSSHPacketNameByCode(int code){
        switch (code){
            case 1:
                return "SSH2_MSG_DISCONNECT";
            case 2:
                return "SSH2_MSG_IGNORE";
            case 3:
                return "SSH2_MSG_UNIMPLEMENTED";
            case 4:
                return "SSH2_MSG_DEBUG";
            case 5:
                return "SSH2_MSG_SERVICE_REQUEST";
            case 6:
                return "SSH2_MSG_SERVICE_ACCEPT";
            case 20:
                return "SSH2_MSG_KEXINIT";
            case 21:
                return "SSH2_MSG_NEWKEYS";
            // SSH reuses numbers 30 to 49 for each key exchange method, so the code alone cannot
            // tell which message it was; every candidate name is returned, joined by slashes.
            case 30:
                return "SSH2_MSG_KEXDH_INIT/SSH2_MSG_KEXRSA_PUBKEY/SSH2_MSG_KEX_ECDH_INIT/SSH_MSG_KEXGSS_INIT";
            case 31:
                return "SSH2_MSG_KEXDH_REPLY/SSH2_MSG_KEXRSA_SECRET/SSH2_MSG_KEX_ECDH_REPLY/SSH2_MSG_KEX_DH_GEX_GROUP/SSH_MSG_KEXGSS_CONTINUE";
            case 32:
                return "SSH2_MSG_KEX_DH_GEX_INIT/SSH2_MSG_KEXRSA_DONE/SSH_MSG_KEXGSS_COMPLETE";
            case 33:
                return "SSH2_MSG_KEX_DH_GEX_REPLY/SSH_MSG_KEXGSS_HOSTKEY";
            case 34:
                return "SSH2_MSG_KEX_DH_GEX_REQUEST/SSH_MSG_KEXGSS_ERROR";
            case 50:
                return "SSH2_MSG_USERAUTH_REQUEST";
            case 51:
                return "SSH2_MSG_USERAUTH_FAILURE";
            case 52:
                return "SSH2_MSG_USERAUTH_SUCCESS";
            case 53:
                return "SSH2_MSG_USERAUTH_BANNER";
            // Numbers 60 to 79 depend on the authentication method in use, so all known meanings
            // are listed together here too.
            case 60:
                return "SSH2_MSG_USERAUTH_PK_OK/SSH2_MSG_USERAUTH_INFO_REQUEST/SSH2_MSG_USERAUTH_PASSWD_CHANGEREQ/SSH_MSG_USERAUTH_GSSAPI_RESPONSE";
            case 61:
                return "SSH2_MSG_USERAUTH_INFO_RESPONSE/SSH_MSG_USERAUTH_GSSAPI_TOKEN";
            case 80:
                return "SSH2_MSG_GLOBAL_REQUEST";
            case 81:
                return "SSH2_MSG_REQUEST_SUCCESS";
            case 82:
                return "SSH2_MSG_REQUEST_FAILURE";
            case 90:
                return "SSH2_MSG_CHANNEL_OPEN";
            case 91:
                return "SSH2_MSG_CHANNEL_OPEN_CONFIRMATION";
            case 92:
                return "SSH2_MSG_CHANNEL_OPEN_FAILURE";
            case 93:
                return "SSH2_MSG_CHANNEL_WINDOW_ADJUST";
            case 94:
                return "SSH2_MSG_CHANNEL_DATA";
            case 95:
                return "SSH2_MSG_CHANNEL_EXTENDED_DATA";
            case 96:
                return "SSH2_MSG_CHANNEL_EOF";
            case 97:
                return "SSH2_MSG_CHANNEL_CLOSE";
            case 98:
                return "SSH2_MSG_CHANNEL_REQUEST";
            case 99:
                return "SSH2_MSG_CHANNEL_SUCCESS";
            case 100:
                return "SSH2_MSG_CHANNEL_FAILURE";
            // Any code not listed, such as 0, 7 or a negative value, gets this fixed placeholder
            // rather than null or an exception, so callers can always print the result.
            default:
                return "SSH2_MSG_<UNKNOWN>";
        }
    }

}
