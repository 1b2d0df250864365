/*
 * Holds the message texts for public-key client errors: a busy component, a closed connection, an
 * invalid packet, a tunnel failure, an unsupported version and an invalid key.
 */
package ObnoRix.SSHClient;

final public class SBSSHPubKeyClient extends Object
{
	static final String SComponentBusy = "Component is busy";
	static final String SErrorConnectionClosed = "Connection closed by lower level protocol";
	static final String SErrorInvalidPacket = "Invalid Packet";
	static final String SErrorTunnelError = "Tunnel Error";
	static final String SErrorUnsupportedVersion = "Unsupported Protocol Version";
	static final String SInvalidPublicKey = "Invalid public key";
	static final String SUnsupportedByVersion = "Unsupported by protocol version";
}
