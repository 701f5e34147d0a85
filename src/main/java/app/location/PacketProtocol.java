/*
 * Encodes and decodes the endpoint signalling protocol. processPacket reads a message id and
 * sequence byte, parses that message's fixed fields and its length-prefixed IEs, checks the
 * signature when secure is set, and then calls one of four handler fields: sink, callListener,
 * callHandler or listHandler. Each handler field must be assigned, and must be of the concrete
 * type it is cast to, before packets arrive. processOptionalIes parses the IEs shared by
 * RegisterAck, IdleUpdate and IdleUpdateAck, and uses the server's protocol versions and feature
 * indications to turn on core subsystems. The builder methods write outgoing packets that carry
 * uid, and packLocation encrypts location data with cipher and locationSeq when secure is set.
 */
package app.location;

import app.call.CallManager;
import app.connection2.SecureConnection;
import app.contactlist.ListCache;
import app.core.ByteQueue;
import app.core.Chunks;
import app.core.CryptoProvider;
import app.core.DebugLog;
import app.core2.CoreManager;
import app.audio3.ChannelManager;
import app.audio3.ListenerDispatchTask;
import app.audio3.PttReleaseTask;
import app.audio3.SessionEventTask;
import app.list.ListService;
import app.listmanagement.ListManagerController;
import app.location2.LocationClient;
import app.location2.LocationTracker;
import registration.RegistrationProcess;
import app.time.SystemTimeSource;
import messaging.MessageManager;

import com.milalia.eptt.core.common.CallTimers;
import com.milalia.eptt.core.common.Configuration;
import com.milalia.eptt.core.common.ErrorCode;
import com.milalia.eptt.core.common.FeatureKey;
import com.milalia.eptt.core.common.LocationInfo;
import com.milalia.eptt.core.common.Packet;
import com.milalia.eptt.core.common.PlatformInfo;
import com.milalia.eptt.core.common.SessionState;
import com.milalia.eptt.jcommon.VoicePrivacyBridge;

import java.util.Objects;

/**
 * Every piece of state is a public mutable field that the parsers and builders read and update
 * directly, and no member synchronizes access to it.
 */
public final class PacketProtocol {
   /**
    * Indexed by message id and read only through messageName; the 63 entries cover ids 0 to 62,
    * and each name matches the id that processPacket's cases carry in their comments.
    */
   public static final String[] MESSAGE_NAMES = new String[]{
      "ERROR",
      "Register",
      "RegisterAck",
      "Invite-ERROR",
      "Trying",
      "TryingAck-ERROR",
      "Ringing-ERROR",
      "RingingAck-ERROR",
      "OK-ERROR",
      "Ack-ERROR",
      "Cancel",
      "CancelAck",
      "Bye-ERROR",
      "ByeAck-ERROR",
      "Notify-ERROR",
      "NotifyAck-ERROR",
      "UpdatePresence",
      "Presence-ERROR",
      "PresenceAck-ERROR",
      "ListRequest-ERROR",
      "ListRowAck",
      "ListComplete",
      "ListCompleteAck",
      "FloorRequest-ERROR",
      "FloorGrant-ERROR",
      "FloorGrantAck-ERROR",
      "FloorTaken-ERROR",
      "FloorTakenAck-ERROR",
      "FloorRelease-ERROR",
      "FloorIdle-ERROR",
      "FloorIdleAck-ERROR",
      "FloorDeny-ERROR",
      "FloorDenyAck-ERROR",
      "FloorRevoke-ERROR",
      "FloorRevokeAck-ERROR",
      "ListRowBundle-ERROR",
      "FloorTakenPing-ERROR",
      "NetStartPing-ERROR",
      "GroupPresenceReq-ERROR",
      "GroupPresenceAck-ERROR",
      "AuthChallenge-ERROR",
      "AuthResponse-ERROR",
      "ConfigUpdate",
      "ConfigUpdateAck",
      "Ping",
      "PingAck",
      "Debug-ERROR",
      "DebugAck-ERROR",
      "FloorTakenName",
      "IdleUpdate",
      "IdleUpdateAck",
      "InviteEx",
      "ListRowBundleEx",
      "Authenticate",
      "KeyAgreement",
      "PagingHello-ERROR",
      "GroupPresenceReqV9",
      "GroupPresenceAckV9",
      "RegisterV12",
      "GroupPresenceReqV13",
      "GroupPresenceAckV13",
      "CancelV13",
      "CancelAckV13"
   };
   /**
    * Stored by the constructor; no method shown here reads it.
    */
   public final Chunks context;
   /**
    * Used only by the InviteEx TTL check, which reduces the current time to 16-bit seconds.
    */
   public final SystemTimeSource clock;
   /**
    * Cast to VoicePrivacyBridge wherever idle data is decrypted or encrypted, so in secure use it
    * must be that type. A null value makes RegisterAck treat every packet as unverified.
    */
   public final CryptoProvider cipher;
   /**
    * Cast to RegistrationProcess.ProtocolListener for registration callbacks, and followed through
    * its owner to reach the core manager when versions and features are processed.
    */
   public ProtocolSink sink = null;
   /**
    * Receives idle, presence, ping and optional-IE events. processOptionalIes also gets it as the
    * callback for IdleUpdate and IdleUpdateAck.
    */
   public PacketListener callListener = null;
   /**
    * Cast to CallManager.CallAllocator before each call-setup or cancel dispatch, so the marker
    * type alone is not enough.
    */
   public ProtocolMarker callHandler = null;
   /**
    * Cast to ListService.ListSink when list rows or list completion arrive.
    */
   public ListRows listHandler = null;
   public PlatformInfo platformInfo = null;
   /**
    * Starts at 65535, a value the incoming uid checks accept as a match for any uid. Every builder
    * writes it into outgoing packets: 16 bits in headers and 32 bits inside IEs.
    */
   public int uid = 65535;
   public int sendCounter = 0;
   /**
    * When true, most incoming messages must pass connection.verifySignature, ListRowBundleEx is
    * decrypted, and location IEs are encrypted.
    */
   public boolean secure = false;
   public boolean extendedFeatureSupported = false;
   /**
    * Starts at 12 and is replaced by the server's ProtocolVersion IE. buildListVersionPacket
    * refuses to build a packet below 13.
    */
   public int protocolVersion = 12;
   /**
    * Six slots, one per sub-protocol the client knows about. The ProtocolVersion IE stores at most
    * six values and skips any extra ones.
    */
   public final int[] subProtocolVersions = new int[6];
   public final ByteQueue logger;
   /**
    * Sequence number for encrypted location IEs. It is written into each IE, passed to
    * encryptIdlePacket, and advanced only after encryption succeeds.
    */
   public int locationSeq = 0;

   /**
    * Stores only the injected collaborators. Every handler field stays null until the caller
    * assigns it, and processPacket dereferences those fields without a null check.
    */
   public PacketProtocol(Chunks context, SystemTimeSource clock, CryptoProvider cipher, ByteQueue logger) {
      this.context = context;
      this.clock = clock;
      this.cipher = cipher;
      this.logger = logger;
   }

   /**
    * Returns the table name for ids 1 through 62 and "MID-" plus the number for anything else.
    * Slot 0 is never returned, so messageName(0) gives "MID-0" and messageName(63) gives "MID-63".
    */
   public static String messageName(int id) {
      if (id > 0) {
         String[] names = MESSAGE_NAMES;
         if (id < 63) {
            return names[id];
         }
      }

      return "MID-" + id;
   }

   /**
    * Builds a header of message id 51, the caller's sequence byte and the 16-bit uid, then appends
    * a group-call IE. The caller may append more IEs to the returned packet before sending.
    */
   public final Packet buildPacket(int seq, int groupId, boolean emergency) {
      Packet packet = new Packet();
      packet.pack8(51);
      packet.pack8(seq);
      packet.pack16(this.uid);
      // The IE has length 7 (type byte, 32-bit group id, two flag bytes) and type 54, the same
      // layout processPacket reads in InviteEx. There the flags become freshCall (byte equals 1)
      // and override (byte not 0), so the two zero bytes send both as false.
      packet.pack8(7);
      packet.pack8(54);
      packet.pack32(groupId);
      packet.pack8(0);
      packet.pack8(0);
      // An emergency call adds a length-1 IE of type 61, which the parsers treat as EmergencyCall
      // with no body.
      if (emergency) {
         packet.pack8(1);
         packet.pack8(61);
      }

      return packet;
   }

   /**
    * Appends a 6-byte IE of type 76 whose body is a byte 3 followed by a 32-bit zero. The length
    * counts the type byte plus five body bytes.
    */
   public final void writeReset(Packet packet) {
      packet.pack8(6);
      packet.pack8(76);
      packet.pack8(3);
      packet.pack32(0);
   }

   /**
    * Parses an incoming endpoint message and dispatches it to the matching handler.
    */
   public final void processPacket(Packet packet, SecureConnection connection) {
      // Every IE below uses the same framing: a length byte that counts the type byte plus the
      // body, then the type byte. Skipping an unwanted IE after its type therefore advances loc by
      // ieLen - 1. Type 8 is the exception: it carries a 16-bit length, which counts an inner type
      // byte plus the body.
      try {
         int msgId = packet.unpack8();
         // Every message carries this sequence byte, and it is passed to the handlers so they can
         // match replies.
         int seq = packet.unpack8();

         // Ids with no case fall to default and are ignored without logging.
         switch (msgId) {
            case 2: {
               // RegisterAck
               int status = packet.unpack8();
               // RegisterAck has a fixed part: status, the 16-bit uid, a flags byte and a 16-bit
               // server parameter. The IEs follow it.
               int packetUid = packet.unpack16();
               int currentUid = this.uid;
               // The packet is rejected only when both uids differ from 65535 and from each other.
               // So the first RegisterAck after startup is accepted whatever uid it carries.
               if (currentUid != 65535 && packetUid != 65535 && currentUid != packetUid) {
                  DebugLog.debug3(2, "EP: uid mismatch: ", currentUid, " != ", packetUid);
                  return;
               }

               int flags = packet.unpack8();
               int serverParam = packet.unpack16();
               // The state is the upper seven bits of flags and the low bit is dropped: flags 0x0B
               // gives 5.
               int state = flags >> 1 & 0x7f;
               // The check runs even when secure is false; the result is passed to the sink and
               // gates the optional IEs only in secure mode.
               boolean verified = this.cipher != null ? connection.verifySignature(packet) : false;
               // Marks where the IEs begin, after the signature check, so both passes over the IEs
               // start from the same place.
               int start = packet.loc;
               int redundancyType = 0;
               boolean isPrimary = false;

               // Early scan for the redundancy status
               while (packet.room()) {
                  int ieLen = packet.unpack8();
                  if (ieLen == 0) {
                     DebugLog.debug0(2, "EP: Invalid IE length 0");
                     return;
                  }

                  int ieType;
                  // A length byte with nothing after it gives type -1. That falls through to the
                  // generic skip, which moves loc past the end so room() stops the loop.
                  if (packet.room()) {
                     ieType = packet.unpack8();
                  } else {
                     ieType = -1;
                  }

                  // A big IE is skipped by reading its 16-bit length and inner type byte, then
                  // advancing bigLen - 1. For bigLen 10 that is 9 bytes past the inner type.
                  if (ieType == 8) {
                     int bigLen = packet.unpack16();
                     packet.unpack8();
                     packet.loc = bigLen - 1 + packet.loc;
                  } else if (ieType == 55) {
                     // The length mismatch is only logged. Exactly two body bytes are still read,
                     // so a longer IE leaves loc inside its own body.
                     if (ieLen != 3) {
                        DebugLog.debug2(2, "EP: IE RedundancyStatus length mistmatch: ", ieLen, " != 3");
                     }

                     redundancyType = packet.unpack8();
                     isPrimary = packet.unpack8() == 1;
                     DebugLog.debug3(8, "EP: Got RedundancyStatus type=", redundancyType, ", isPrimary=", isPrimary ? "Yes" : "No");
                  } else {
                     packet.loc += ieLen - 1;
                  }
               }

               packet.loc = start; // rewind to parse the optional IEs
               // Optional IEs are processed only when the connection is unsecured or the signature
               // verified; otherwise the registration sink is still notified with verified false.
               if (!this.secure || verified) {
                  this.processOptionalIes(packet, connection, this.sink);
               }
               ProtocolSink currentSink = this.sink;
               // Computed before the sink call, so the sink is told whether the server assigned a
               // uid different from the stored one. This method never writes uid itself.
               boolean uidChanged = this.uid != packetUid;
               ((RegistrationProcess.ProtocolListener) currentSink).registerAckReceived(seq, status, packetUid, uidChanged, state, serverParam, redundancyType, isPrimary, verified);
               break;
            }
            case 4: {
               // Trying
               int callUid = packet.unpack16();
               // The signature is checked right after the 16-bit call uid and before any IE is
               // parsed; a failed check drops the message silently.
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               boolean emergency = false;
               int originator = -1;
               int overrideCallId = -1;
               int callId = -1;
               LocationPacket dataDesc = null;
               CallTimers timers = null;
               int initialSeq = 0;

               // The IEs are collected into locals and acted on only after the loop, so they may
               // arrive in any order.
               while (packet.room()) {
                  int ieLen = packet.unpack8();
                  if (ieLen == 0) {
                     DebugLog.debug1(2, "EP: Invalid IE length 0. Dropping msgid ", msgId);
                     return;
                  }

                  int ieType = packet.unpack8();
                  switch (ieType) {
                     case 8: {
                        // Unlike the RegisterAck scan, this skip does not read the inner type byte
                        // first, so it advances the full bigLen.
                        int bigLen = packet.unpack16();
                        packet.loc += bigLen;
                        break;
                     }
                     // IE type 12 is skipped here; processOptionalIes logs the same type as an
                     // HMAC signature and ignores it.
                     case 12:
                        packet.loc += ieLen - 1;
                        break;
                     case 61:
                        // The length is checked only for logging; the IE is a flag, so its
                        // presence alone sets emergency.
                        if (ieLen != 1) {
                           DebugLog.debug2(2, "EP: IE EmergencyCall length mismatch: ", ieLen, " != 1");
                        }

                        emergency = true;
                        break;
                     case 74:
                        // A 32-bit value IE is 5 bytes (type plus four). If the length is wrong
                        // the value is not read and nothing is skipped, so loc stays right after
                        // the type byte.
                        if (ieLen != 5) {
                           DebugLog.debug1(2, "EP: IE OriginatorV12 length mismatch: ", ieLen);
                        } else {
                           originator = packet.unpack32();
                           DebugLog.debug1(8, "EP: Got originatorV12: ", originator);
                        }
                        break;
                     case 77:
                        if (ieLen != 5) {
                           DebugLog.debug1(2, "EP: IE Call ID length mismatch: ", ieLen);
                        } else {
                           callId = packet.unpack32();
                           DebugLog.debug1(8, "EP: Got new Call ID: ", callId);
                        }
                        break;
                     case 79:
                        if (ieLen != 5) {
                           DebugLog.debug1(2, "EP: IE Initialize HMAC length mismatch: ", ieLen);
                        } else {
                           initialSeq = packet.unpack32();
                           DebugLog.debug1(8, "EP: Got DP initial seq num: ", initialSeq);
                        }
                        break;
                     case 82:
                        if (ieLen != 5) {
                           DebugLog.debug1(2, "EP: IE Override Call length mismatch: ", ieLen);
                        } else {
                           overrideCallId = packet.unpack32();
                           DebugLog.debug1(8, "EP: Got Override Call: ", overrideCallId);
                        }
                        break;
                     case 33:
                        DebugLog.debug0(8, "EP: Got Call Timer IE");
                        // A CallTimers IE is 16 bytes: the type, then four 16-bit and one 32-bit
                        // timer field in the order read, then three one-byte resend limits. Any
                        // other length drops the whole message.
                        if (ieLen != 16) {
                           DebugLog.debug1(2, "EP: IE CallTimers length mismatch: ", ieLen);
                           return;
                        }

                        timers = new CallTimers();
                        timers.resendTimer = packet.unpack16();
                        timers.floorResendTimer = packet.unpack16();
                        timers.supervisionTimer = packet.unpack32();
                        timers.floorTakenPingTimer = packet.unpack16();
                        timers.helloResendTimer = packet.unpack16();
                        timers.maxResends = packet.unpack8();
                        timers.maxHelloResends = packet.unpack8();
                        timers.maxFloorResends = packet.unpack8();
                        break;
                     case 34:
                        // Data descriptor: the server's media address
                        DebugLog.debug0(8, "EP: Got Data Desc IE");
                        // A 21-byte data descriptor holds the type, an address-family byte, a
                        // 16-byte address, a 16-bit value and one byte. The 62-byte form adds 9
                        // and 32 more bytes.
                        if (ieLen != 21 && ieLen != 62) {
                           DebugLog.debug1(2, "EP: IE Data Desc length mismatch: ", ieLen);
                           return;
                        }

                        dataDesc = new LocationPacket();
                        dataDesc.sequenceNumber = packet.unpack8();
                        dataDesc.payload = packet.unpackData(16);
                        dataDesc.timestamp = packet.unpack16();
                        dataDesc.length = packet.unpack8();
                        DebugLog.debug2(8, "EP: Got IPv", dataDesc.sequenceNumber == 0 ? "4" : "6", " server address");
                        // Family 0 is logged as IPv4, so only the first four of the 16 address
                        // bytes are kept. Any other value keeps all 16.
                        if (dataDesc.sequenceNumber == 0) {
                           byte[] address = new byte[4];
                           System.arraycopy(dataDesc.payload, 0, address, 0, 4);
                           dataDesc.payload = address;
                        }

                        // Only the 62-byte form sets signature and checksum; the 21-byte form
                        // leaves both null for the call handler to test.
                        if (ieLen == 62) {
                           dataDesc.signature = packet.unpackData(9);
                           dataDesc.checksum = packet.unpackData(32);
                        } else {
                           dataDesc.signature = null;
                           dataDesc.checksum = null;
                        }
                        break;
                     default:
                        // Unknown IEs are logged and skipped by their length, so a newer server
                        // can add IEs without breaking this parser.
                        DebugLog.debug3(2, "EP: Unknown IE TRYING: ", ieType, ":", ieLen);
                        packet.loc += ieLen - 1;
                        break;
                  }
               }

               // Trying reaches the call handler only when a data descriptor arrived; without one
               // the message is dropped with no log.
               if (dataDesc != null) {
                  // A positive override call id is handed over before the new call, so the handler
                  // sees the override first.
                  if (overrideCallId > 0) {
                     ((CallManager.CallAllocator) this.callHandler).overrideCall(overrideCallId);
                  }

                  ((CallManager.CallAllocator) this.callHandler).handleTryingInvite(seq, callUid, callId, dataDesc, timers, initialSeq, emergency, originator);
               }
               break;
            }
            case 21: {
               // ListComplete
               int listUid = packet.unpack16();
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               ((ListService.ListSink) this.listHandler).onListComplete(seq, listUid);
               break;
            }
            case 42: {
               // ConfigUpdate
               String url = packet.unpackString("iso-latin-1");
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               this.callListener.onConfigUpdate(connection, seq, url);
               break;
            }
            case 57: {
               // GroupPresenceAckV9
               DebugLog.debug0(32, DebugLog.hexDump(packet.data, 0, packet.len).toString());
               // GroupPresenceAckV9 has a 16-bit group uid and an entry count, then one 4-bit
               // presence value per entry, then one flag bit per entry, then the signature and
               // IEs.
               int groupUid = packet.unpack16();
               int count = packet.unpack8();
               int[] presence = new int[count];
               // An empty list reads no presence byte. room() keeps a short packet from throwing;
               // later entries reuse the last byte that was loaded.
               int current = count > 0 && packet.room() ? packet.unpack8() : 0;
               int shift = 4;

               // Presence values are packed as nibbles
               for (int index = 0; index < count; index++) {
                  // The low nibble of each byte is taken first and the high nibble second: byte
                  // 0x52 yields 2 and then 5. After the high nibble, a new byte is loaded only if
                  // more entries remain.
                  presence[index] = current >> 4 - shift & 0xf;
                  if (shift == 0) {
                     if (index + 1 < count && packet.room()) {
                        current = packet.unpack8();
                     }

                     shift = 4;
                  } else {
                     shift -= 4;
                  }
               }

               // Skip the following one-bit flags
               int bit;
               // With an even count the nibbles end on a byte boundary (shift back at 4), so one
               // byte is read to start the flags at bit 7. With an odd count, the flags continue
               // at bit 3 in the unused high nibble of the last presence byte.
               if (shift == 4 && packet.room()) {
                  packet.unpack8();
                  bit = 7;
               } else {
                  bit = 3;
               }

               // The flag bits are read past but not stored, so that loc reaches the signature and
               // IEs.
               for (int index = 0; index < count; index++) {
                  if (bit == 0) {
                     if (index + 1 < count && packet.room()) {
                        packet.unpack8();
                     }

                     bit = 7;
                  } else {
                     bit--;
                  }
               }

               // The signature is checked only after the variable-length presence and flag data,
               // immediately before the trailing IEs are read.
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               int listVersion = -1;
               int listId = -1;
               while (packet.room()) {
                  int ieLen = packet.unpack8();
                  if (ieLen == 0) {
                     DebugLog.debug1(2, "EP: Invalid IE length 0. Dropping msgid ", msgId);
                     return;
                  }

                  int ieType = packet.unpack8();
                  // IE 12 is skipped by its length; only ListVersion (52) is interpreted.
                  if (ieType == 12) {
                     packet.loc += ieLen - 1;
                  } else if (ieType == 52) {
                     if (ieLen != 8) {
                        DebugLog.debug2(2, "EP: IE ListVersion length mismatch: ", ieLen, " != 8");
                     }

                     int listType = packet.unpack8();
                     int id = packet.unpack32();
                     // Type 1 carries a version this message does not use, so its 16 bits are just
                     // consumed. Any other type gives the group list version and id passed on.
                     if (listType == 1) {
                        packet.unpack16();
                     } else {
                        listVersion = packet.unpack16();
                        listId = id;
                     }
                  } else {
                     DebugLog.debug3(2, "EP: Unknown IE in GroupPresenceAckV9: ", ieType, ":", ieLen);
                     packet.loc += ieLen - 1;
                  }
               }

               // listVersion and listId stay -1 when no matching ListVersion IE arrived.
               this.callListener.onGroupPresence(seq, groupUid, presence, listVersion, listId);
               break;
            }
            case 10: {
               // Cancel
               int callUid = packet.unpack16();
               // Cancel identifies the call by its 16-bit uid; the handler gets 0 as the call id,
               // the reverse of CancelV13.
               int cause = packet.unpack8();
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               ((CallManager.CallAllocator) this.callHandler).handleInviteCancel(connection, seq, callUid, 0, cause);
               break;
            }
            case 11: {
               // CancelAck
               packet.unpack16();
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               Objects.requireNonNull(this.callHandler);
               break;
            }
            case 44:
               // Ping
               this.callListener.onPing(connection, seq);
               break;
            case 45:
               // PingAck
               this.callListener.onPingAck(seq);
               break;
            case 49:
               // IdleUpdate
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               this.callListener.onIdleUpdate(connection, seq);
               this.processOptionalIes(packet, connection, this.callListener);
               break;
            case 50:
               // IdleUpdateAck
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               this.callListener.onIdleUpdateAck(seq);
               this.processOptionalIes(packet, connection, this.callListener);
               break;
            case 51: {
               // InviteEx
               int inviteId = packet.unpack16();
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               boolean expired = false;
               boolean override = false;
               int[] adhocUids = null;
               int callId = -1;
               int messageType = 0;
               boolean reInvite = false;
               boolean hasAdhoc = false;
               boolean hasGroup = false;
               boolean emergency = false;
               // freshCall starts true and is cleared by a ReInvite IE, or set from the
               // GroupCallV11 byte. So a ReInvite that comes after the group IE has the last word.
               boolean freshCall = true;
               LocationPacket dataDesc = null;
               CallTimers timers = null;
               int presenceListVersion = -1;
               int initialSeq = 0;
               int adhocCount = 0;
               int originator = -1;
               int[] adhocMembers = null;
               int contactListVersion = -1;
               byte[] adhocToken = null;
               int groupId = -1;
               int overrideCallId = -1;
               int listId = -1;
               int groupListVersion = -1;

               while (packet.room()) {
                  int ieLen = packet.unpack8();
                  if (ieLen == 0) {
                     DebugLog.debug1(2, "EP: Invalid IE length 0. Dropping msgid ", msgId);
                     return;
                  }

                  int ieType = packet.unpack8();
                  switch (ieType) {
                     case 6: {
                        // Adhoc call: member indexes packed as 10-bit values
                        if (ieLen < 5) {
                           DebugLog.debug1(2, "EP: IE Adhoc Call invalid length: ", ieLen);
                           return;
                        }

                        // After the type byte is removed from the length, remaining is the number
                        // of packed bytes following the count.
                        ieLen--;
                        adhocCount = packet.unpack8();
                        int remaining = ieLen - 1;
                        // The packed area must be exactly ceil(count * 10 / 8) bytes. For 3
                        // members that is 30 bits, so (30 + 7) / 8 = 4 bytes and ieLen must be 6.
                        if (remaining != (adhocCount * 10 + 7) / 8) {
                           DebugLog.debug3(2, "EP: IE Adhoc Call invalid: ", remaining, ": ", adhocCount);
                           return;
                        }

                        // Two bytes are kept loaded because a 10-bit value can span two bytes.
                        // remaining keeps the decoder from reading beyond this IE into the next
                        // one.
                        adhocMembers = new int[adhocCount];
                        DebugLog.debug2(8, "EP: AdhocCall IE, Got ", adhocCount, " entries");
                        int high = packet.unpack8();
                        int low = packet.unpack8();
                        remaining -= 2;
                        // highMask keeps the top eight of the ten value bits at the first offset,
                        // and lowMask the bottom two. Both are adjusted after each value as the
                        // split moves by two bits.
                        int highMask = 1020;
                        int bitOffset = 0;
                        int lowMask = 3;

                        for (int index = 0; index < adhocCount; index++) {
                           int nextOffset = bitOffset + 2;
                           // At bit offset 0 with bytes 0xAB 0xC0 this gives (0xAB << 2) & 0x3FC |
                           // (0xC0 >> 6) & 3 = 684 | 3 = 687. The next value uses offset 2: the
                           // low six bits of 0xC0 and the top four bits of the following byte.
                           adhocMembers[index] = high << nextOffset & highMask | low >> 6 - bitOffset & lowMask;
                           // At offset 6 the value takes the last two bits of high and all eight
                           // of low, so both bytes are used up and two new ones are loaded. Four
                           // values are read from every five bytes.
                           if (bitOffset == 6) {
                              if (packet.room() && remaining > 0) {
                                 high = packet.unpack8();
                                 remaining--;
                              }

                              if (packet.room() && remaining > 0) {
                                 low = packet.unpack8();
                                 remaining--;
                              }

                              bitOffset = 0;
                           } else {
                              int next;
                              if (packet.room() && remaining > 0) {
                                 next = packet.unpack8();
                                 remaining--;
                              } else {
                                 // When the IE has no bytes left, low is kept as the next byte.
                                 // Such a value only arises when count does not fill the last byte
                                 // pair.
                                 next = low;
                              }

                              bitOffset = nextOffset;
                              high = low;
                              low = next;
                           }

                           // Each step moves the split two bits: highMask goes 0x3FC, 0x3F0,
                           // 0x3C0, 0x300 and lowMask goes 3, 15, 63, 255. Both reset when the
                           // offset wraps to 0.
                           if (bitOffset > 0) {
                              highMask &= highMask << 2;
                           } else {
                              highMask = 1020;
                           }

                           if (bitOffset > 0) {
                              lowMask = lowMask * 4 + 3;
                           } else {
                              lowMask = 3;
                           }
                        }

                        hasAdhoc = true;
                        break;
                     }
                     case 12:
                        packet.loc += ieLen - 1;
                        break;
                     case 38:
                        DebugLog.debug0(8, "EP: Got Call MessageType IE");
                        if (ieLen != 2) {
                           DebugLog.debug1(2, "EP: IE Call MessageType length mismatch: ", ieLen);
                           return;
                        }

                        messageType = packet.unpack8();
                        break;
                     case 52: {
                        // The length mismatch is only logged; exactly seven body bytes are read
                        // regardless.
                        if (ieLen != 8) {
                           DebugLog.debug2(2, "EP: IE ListVersion length mismatch: ", ieLen, " != 8");
                        }

                        int listType = packet.unpack8();
                        int id = packet.unpack32();
                        int version = packet.unpack16();
                        DebugLog.debug5(8, "EP: ListVersion ", listType, ":", id, ":", version);
                        // Type 0 is the presence list and type 1 the contact list. Any other type
                        // is the group list, whose id is kept so it can be compared with the
                        // GroupCallV11 group id before dispatch.
                        if (listType == 0) {
                           presenceListVersion = version;
                        } else if (listType == 1) {
                           contactListVersion = version;
                        } else {
                           listId = id;
                           groupListVersion = version;
                        }
                        break;
                     }
                     case 54:
                        // A GroupCallV11 IE must be exactly 7 bytes: a 32-bit group id, a
                        // fresh-call byte (1 means fresh) and an override byte (nonzero means
                        // override).
                        if (ieLen != 7) {
                           DebugLog.debug2(2, "EP: IE GroupCallV11 length mistmatch: ", ieLen, " != 7");
                           return;
                        }

                        groupId = packet.unpack32();
                        freshCall = packet.unpack8() == 1;
                        override = packet.unpack8() != 0;
                        DebugLog.debug3(8, "EP: Got GroupCallV11 IE, gid=", groupId, ", override=", override ? "true" : "false");
                        hasGroup = true;
                        break;
                     case 74:
                        if (ieLen != 5) {
                           DebugLog.debug1(2, "EP: IE OriginatorV12 length mismatch: ", ieLen);
                        } else {
                           originator = packet.unpack32();
                           DebugLog.debug1(8, "EP: Got originatorV12: ", originator);
                        }
                        break;
                     case 77:
                        if (ieLen != 5) {
                           DebugLog.debug1(2, "EP: IE Call ID length mismatch: ", ieLen);
                        } else {
                           callId = packet.unpack32();
                        }
                        break;
                     case 79:
                        if (ieLen != 5) {
                           DebugLog.debug1(2, "EP: IE Initialize HMAC length mismatch: ", ieLen);
                        } else {
                           initialSeq = packet.unpack32();
                           DebugLog.debug1(8, "EP: Got DP initial seq num: ", initialSeq);
                        }
                        break;
                     case 8: {
                        // Big IE with a 16-bit length
                        int bigLen = packet.unpack16();
                        // A zero big length would make the skip arithmetic go backwards, so the
                        // whole message is dropped.
                        if (bigLen == 0) {
                           DebugLog.debug1(2, "EP: Invalid big IE length 0. Dropping msgid ", msgId);
                           return;
                        }

                        int bigType = packet.unpack8();
                        // Inner type 10 is an adhoc list-row bundle and 78 an encrypted adhoc
                        // member list; other inner types are skipped by bigLen - 1 after their
                        // type byte.
                        if (bigType == 10) {
                           DebugLog.debug0(8, "EP: Got ListRowBundle IE");
                           packet.unpack32();
                           int rowCount = packet.unpack8();
                           ListRows.ListRow[] rows = new ListRows.ListRow[rowCount];

                           for (int index = 0; index < rowCount; index++) {
                              rows[index] = new ListRows.ListRow();
                              int rowType = packet.unpack8();
                              // Only row type 70 is understood here, and any other type aborts the
                              // whole InviteEx. Each row holds 2, 2 and 4 bytes of fields, then a
                              // length byte and that many bytes of text.
                              if (rowType != 70) {
                                 DebugLog.debug1(2, "EP: Unkown row type in adhoc list sync: ", rowType);
                                 return;
                              }

                              rows[index].ackCount = packet.unpack16();
                              rows[index].rowFlags = packet.unpack16();
                              rows[index].rowStamp = packet.unpack32();
                              int textLen = packet.unpack8();
                              rows[index].rowText = packet.unpackFixedString(textLen);
                           }

                           ((ListService.ListSink) this.listHandler).onAdhocListRows(rows);
                        } else if (bigType == 78) {
                           DebugLog.debug0(8, "EP: Got AdhocCallV13 IE");
                           // The member list is decrypted in place, starting right after this
                           // 32-bit IV sequence. Its size is bigLen minus the inner type byte and
                           // the sequence: bigLen 22 decrypts 17 bytes.
                           int ivSeq = packet.unpack32();
                           CryptoProvider provider = this.cipher;
                           int offset = packet.loc;
                           if (!((VoicePrivacyBridge) provider).decryptIdleMessage(packet, offset, bigLen - 5, ivSeq)) {
                              DebugLog.debug0(2, "EP: Failed to decrypt AdhocCallV13 IE");
                              return;
                           }

                           // bigLen - 6 leaves the bytes after the count. Removing 4 bytes per UID
                           // gives the padding, which must be all zero: bigLen 22 with 3 UIDs
                           // leaves 16 - 12 = 4 pad bytes.
                           adhocCount = packet.unpack8();
                           bigLen -= 6;
                           int padding = bigLen - adhocCount * 4;
                           adhocUids = new int[adhocCount];

                           // room() ends the loop early on a short packet, leaving the later UIDs
                           // at 0.
                           for (int index = 0; index < adhocCount && packet.room(); index++) {
                              adhocUids[index] = packet.unpack32();
                              DebugLog.debug1(8, "EP: Got UID=", adhocUids[index]);
                           }

                           for (int index = 0; index < padding; index++) {
                              if (!packet.room() || packet.unpack8() != 0) {
                                 DebugLog.debug3(2, "EP: pad failure in AdhocCallV13 IE at index ", index, " of ", padding);
                                 return;
                              }
                           }

                           hasAdhoc = true;
                        } else {
                           DebugLog.debug3(2, "EP: Unknown BigIE: ", bigType, ":", bigLen);
                           packet.loc += bigLen - 1;
                        }
                        break;
                     }
                     case 9: {
                        DebugLog.debug0(8, "EP: Got TTL IE");
                        if (ieLen != 3) {
                           DebugLog.debug1(2, "EP: IE TTL length mismatch: ", ieLen);
                           return;
                        }

                        int ttl = packet.unpack16();
                        // Wall-clock seconds are cut to 16 bits to match the ttl field, so both
                        // values wrap every 65536 seconds.
                        int now = (int) (this.clock.currentTimeMillis() / 1000L) & 0xffff;
                        // 16-bit seconds, compared with wrap-around
                        if ((ttl >= 8192 || now <= 57344) && ttl < now || ttl > 57344 && now < 8192) {
                           DebugLog.debug3(2, "EP: InviteEx Expired: ", ttl, " < ", now);
                           // Expiry is only recorded and passed to the handler; the invite is
                           // still dispatched.
                           expired = true;
                        }
                        break;
                     }
                     case 33:
                        DebugLog.debug0(8, "EP: Got Call Timer IE");
                        if (ieLen != 16) {
                           DebugLog.debug1(2, "EP: IE CallTimers length mismatch: ", ieLen);
                           return;
                        }

                        timers = new CallTimers();
                        timers.resendTimer = packet.unpack16();
                        timers.floorResendTimer = packet.unpack16();
                        timers.supervisionTimer = packet.unpack32();
                        timers.floorTakenPingTimer = packet.unpack16();
                        timers.helloResendTimer = packet.unpack16();
                        timers.maxResends = packet.unpack8();
                        timers.maxHelloResends = packet.unpack8();
                        timers.maxFloorResends = packet.unpack8();
                        break;
                     case 34:
                        DebugLog.debug0(8, "EP: Got Data Desc IE");
                        if (ieLen != 21 && ieLen != 62) {
                           DebugLog.debug1(2, "EP: IE Data Desc length mismatch: ", ieLen);
                           return;
                        }

                        dataDesc = new LocationPacket();
                        dataDesc.sequenceNumber = packet.unpack8();
                        dataDesc.payload = packet.unpackData(16);
                        dataDesc.timestamp = packet.unpack16();
                        dataDesc.length = packet.unpack8();
                        DebugLog.debug2(8, "EP: Got IPv", dataDesc.sequenceNumber == 0 ? "4" : "6", " server address");
                        // Same descriptor handling as in Trying: family 0 cuts the address to four
                        // bytes, and only the 62-byte form sets signature and checksum.
                        if (dataDesc.sequenceNumber == 0) {
                           byte[] address = new byte[4];
                           System.arraycopy(dataDesc.payload, 0, address, 0, 4);
                           dataDesc.payload = address;
                        }

                        if (ieLen == 62) {
                           dataDesc.signature = packet.unpackData(9);
                           dataDesc.checksum = packet.unpackData(32);
                        } else {
                           dataDesc.signature = null;
                           dataDesc.checksum = null;
                        }
                        break;
                     case 61:
                        if (ieLen != 1) {
                           DebugLog.debug2(2, "EP: IE EmergencyCall length mismatch: ", ieLen, " != 1");
                        }

                        DebugLog.debug0(8, "EP: Got EmergencyCall IE");
                        emergency = true;
                        break;
                     case 62:
                        if (ieLen != 1) {
                           DebugLog.debug2(2, "EP: IE ReInvite length mismatch: ", ieLen, " != 1");
                        }

                        // A ReInvite clears freshCall, so a re-invite is never reported as fresh,
                        // even when the group IE said so.
                        reInvite = true;
                        freshCall = false;
                        break;
                     case 81: {
                        // Adhoc list token, built from the adhoc UIDs and the token fields
                        if (ieLen != 33) {
                           DebugLog.debug1(2, "EP: IE Adhoc List Token length mismatch: ", ieLen);
                           return;
                        }

                        // The token covers the decrypted UIDs, so the AdhocCallV13 big IE must
                        // come earlier in the same packet; otherwise the whole message is dropped.
                        if (adhocUids == null) {
                           DebugLog.debug0(2, "EP: Did not get the AdhocCallV13 IE");
                           return;
                        }

                        int expires = packet.unpack32();
                        int nonce = packet.unpack32();
                        byte[] tokenData = packet.unpackData(24);
                        // The token is rebuilt as each UID in 32 bits, then expiry, nonce and the
                        // 24 data bytes. Three UIDs give 12 + 4 + 4 + 24 = 44 bytes.
                        Packet tokenPacket = new Packet();
                        int uidCount = adhocUids.length;

                        for (int index = 0; index < uidCount; index++) {
                           tokenPacket.pack32(adhocUids[index]);
                        }

                        tokenPacket.pack32(expires);
                        tokenPacket.pack32(nonce);
                        tokenPacket.packData(tokenData, 0, 24);
                        // Rewinding to 0 lets unpackData copy every written byte out as one array.
                        tokenPacket.loc = 0;
                        adhocToken = tokenPacket.unpackData(tokenPacket.len);
                        DebugLog.debug3(8, "EP: Got Adhoc List Token, expires=", expires, ", nonce=", nonce);
                        DebugLog.debug1(8, "EP: ", DebugLog.hexDump(adhocToken, 0, adhocToken.length));
                        break;
                     }
                     case 82:
                        if (ieLen != 5) {
                           DebugLog.debug1(2, "EP: IE Override Call length mismatch: ", ieLen);
                        } else {
                           overrideCallId = packet.unpack32();
                           DebugLog.debug1(8, "EP: Got Override Call: ", overrideCallId);
                        }
                        break;
                     default:
                        DebugLog.debug3(2, "EP: Unknown IE INVITE_EX: ", ieType, ":", ieLen);
                        DebugLog.debug1(2, "EP: ", DebugLog.hexDump(packet.data, 0, packet.len));
                        packet.loc += ieLen - 1;
                        break;
                  }
               }

               // Dispatch needs a data descriptor and at least one call IE. An invite that carries
               // both kinds is handled only as adhoc, because that branch breaks before the group
               // branch.
               if (dataDesc != null && (hasAdhoc || hasGroup)) {
                  if (overrideCallId > 0) {
                     ((CallManager.CallAllocator) this.callHandler).overrideCall(overrideCallId);
                  }

                  if (hasAdhoc) {
                     ((CallManager.CallAllocator) this.callHandler).handleAdhocInvite(seq, inviteId, callId, expired, reInvite, messageType, dataDesc, timers, initialSeq, originator, presenceListVersion, adhocCount, adhocMembers, adhocUids, adhocToken);
                     break;
                  }

                  if (hasGroup) {
                     // A group-list ListVersion for a different positive list id is not trusted:
                     // its version is dropped to -1 before the group invite is dispatched.
                     if (listId > 0 && listId != groupId) {
                        DebugLog.debug3(2, "EP: list ID mismatch between GroupCall IE ", groupId, " and ListVersion IE ", groupListVersion);
                        groupListVersion = -1;
                     }

                     ((CallManager.CallAllocator) this.callHandler).handleGroupInvite(seq, inviteId, callId, expired, override, reInvite, emergency, freshCall, dataDesc, timers, initialSeq, originator, contactListVersion, groupListVersion, groupId);
                  }
                  break;
               }

               // Reached when the descriptor or both call IEs are missing; nothing is dispatched.
               DebugLog.debug0(2, "EP: InviteEx without group or adhoc IE");
               break;
            }
            case 52: {
               // ListRowBundleEx
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               // This first byte is the normal IE length field, which the big IE does not use.
               packet.unpack8();
               if (packet.unpack8() != 8) {
                  DebugLog.debug0(2, "EP: Invalid ListRowBundleEx");
                  break;
               }

               int bigLen = packet.unpack16();
               if (bigLen == 0) {
                  DebugLog.debug1(2, "EP: Invalid big IE length 0. Dropping msgid ", msgId);
                  return;
               }

               if (packet.unpack8() != 10) {
                  DebugLog.debug0(2, "EP: Invalid ListRowBundleEx");
                  break;
               }

               int ivSeq = packet.unpack32();
               // Decryption happens only when secure; otherwise the rows are read as plain bytes.
               // The decrypted size is bigLen minus the inner type and the 32-bit IV sequence.
               if (this.secure) {
                  CryptoProvider provider = this.cipher;
                  int offset = packet.loc;
                  if (!((VoicePrivacyBridge) provider).decryptIdleMessage(packet, offset, bigLen - 5, ivSeq)) {
                     DebugLog.debug0(2, "EP: Failed to decrypt ListRowBundle IE");
                     break;
                  }
               }

               int rowCount = packet.unpack8();
               ListRows.ListRow[] rows = new ListRows.ListRow[rowCount];

               for (int index = 0; index < rowCount; index++) {
                  rows[index] = new ListRows.ListRow();
                  // Unlike the InviteEx bundle, a row whose type is not 70 does not abort: it is
                  // left with default fields and the loop moves on.
                  if (packet.unpack8() == 70) {
                     rows[index].ackCount = packet.unpack16();
                     rows[index].rowFlags = packet.unpack16();
                     rows[index].rowStamp = packet.unpack32();
                     int textLen = packet.unpack8();
                     rows[index].rowText = packet.unpackFixedString(textLen);
                  }
               }

               ((ListService.ListSink) this.listHandler).onListRowBundle(seq, rows);
               break;
            }
            case 53: {
               // Authenticate
               int packetUid = packet.unpack16();
               // Unlike RegisterAck, only the stored uid is checked, so a packet uid of 65535 is
               // rejected once a different uid is stored.
               int currentUid = this.uid;
               if (currentUid != 65535 && currentUid != packetUid) {
                  DebugLog.debug3(2, "EP: uid mismatch: ", currentUid, " != ", packetUid);
                  return;
               }

               int ieLen = packet.unpack8();
               int ieType = packet.unpack8();
               // Only a 49-byte IE of type 14 is accepted: the type plus a 48-byte challenge.
               // Anything else ends processing with a log.
               if (ieLen == 49 && ieType == 14) {
                  byte[] challenge = packet.unpackData(48);
                  ((RegistrationProcess.ProtocolListener) this.sink).challengeReceived(seq, packetUid, challenge);
                  break;
               }

               DebugLog.debug3(2, "EP: Incorrect IE in Authenticate: ", ieLen, ": ", ieType);
               return;
            }
            case 54: {
               // KeyAgreement
               int packetUid = packet.unpack16();
               int currentUid = this.uid;
               if (currentUid != 65535 && currentUid != packetUid) {
                  DebugLog.debug3(2, "EP: uid mismatch: ", currentUid, " != ", packetUid);
                  return;
               }

               byte[] signaturePartOne = null;
               byte[] signaturePartTwo = null;
               byte[] publicKey = null;

               // Challenge responses and nonces are acted on as soon as they are parsed. The key
               // agreement itself waits until the loop ends and all three of its parts are
               // present.
               while (packet.room()) {
                  int ieLen = packet.unpack8();
                  if (ieLen == 0) {
                     DebugLog.debug1(2, "EP: Invalid IE length 0. Dropping msgid ", msgId);
                     return;
                  }

                  int ieType = packet.unpack8();
                  switch (ieType) {
                     case 15: {
                        // ChallengeResponse IE
                        if (ieLen != 97) {
                           DebugLog.debug1(2, "EP: ChallengeResponse IE length mismatch: ", ieLen);
                           return;
                        }

                        byte[] first = packet.unpackData(48);
                        byte[] second = packet.unpackData(48);
                        ((RegistrationProcess.ProtocolListener) this.sink).challengeResponseReceived(first, second);
                        break;
                     }
                     // The nonce is always read as 12 bytes, whatever ieLen says, and handed to
                     // the cipher for later idle decryption.
                     case 16: {
                        // Nonce IE
                        byte[] nonce = packet.unpackData(12);
                        ((VoicePrivacyBridge) this.cipher).setIdleNonce(nonce);
                        break;
                     }
                     case 17:
                        // EphemeralPublicKey IE
                        if (ieLen != 194) {
                           DebugLog.debug1(2, "EP: EphemeralPublicKey IE length mismatch: ", ieLen);
                           return;
                        }

                        publicKey = packet.unpackData(97);
                        signaturePartOne = packet.unpackData(48);
                        signaturePartTwo = packet.unpackData(48);
                        break;
                     default:
                        DebugLog.debug3(2, "EP: Unknown IE KEY_AGREE: ", ieType, ":", ieLen);
                        packet.loc += ieLen - 1;
                        break;
                  }
               }

               // The three arrays are set together by the same IE, so a packet without an
               // EphemeralPublicKey IE fails here and is logged.
               if (publicKey != null && signaturePartOne != null && signaturePartTwo != null) {
                  ((RegistrationProcess.ProtocolListener) this.sink).keyAgreementReceived(seq, packetUid, publicKey, signaturePartOne, signaturePartTwo);
                  break;
               }

               DebugLog.debug0(2, "EP: Invalid key agreement msg");
               return;
            }
            case 60: {
               // GroupPresenceAckV13
               int groupId = packet.unpack32();
               int count = packet.unpack8();
               int listVersion = packet.unpack16();
               int[] presence = new int[count];
               DebugLog.debug0(8, "EP: GroupPresenceAckV13");
               int current;
               if (count > 0 && packet.room()) {
                  current = packet.unpack8();
               } else {
                  current = 0;
               }

               int shift = 4;

               // The nibble order is the same as in V9: the low nibble first, so byte 0x31 gives 1
               // and then 3.
               for (int index = 0; index < count; index++) {
                  presence[index] = current >> 4 - shift & 0xf;
                  DebugLog.debug3(8, "EP: GroupPres: ", index, ": p=", presence[index]);
                  if (shift == 0) {
                     if (index + 1 < count && packet.room()) {
                        current = packet.unpack8();
                     }

                     shift = 4;
                  } else {
                     shift -= 4;
                  }
               }

               // The signature is checked after the presence data; nothing after it is read.
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               this.callListener.onGroupPresenceV13(seq, groupId, listVersion, presence);
               break;
            }
            // CancelV13 skips its 16-bit uid and identifies the call by the 32-bit call id, so the
            // handler receives 0 as the call uid.
            case 61: {
               // CancelV13
               packet.unpack16();
               int callId = packet.unpack32();
               int cause = packet.unpack8();
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               ((CallManager.CallAllocator) this.callHandler).handleInviteCancel(connection, seq, 0, callId, cause);
               break;
            }
            case 62:
               // CancelAckV13
               packet.unpack16();
               packet.unpack32();
               if (this.secure && !connection.verifySignature(packet)) {
                  return;
               }

               Objects.requireNonNull(this.callHandler);
               break;
            default:
               break;
         }
      } catch (IndexOutOfBoundsException e) {
         // Any IndexOutOfBoundsException raised while reading ends processing here with a hex dump
         // of the packet. Handler calls made before it are not undone.
         DebugLog.debug3(2, "EP: Got bad packet(", packet.len, "): ", DebugLog.hexDump(packet.data, 0, packet.len));
         DebugLog.exception(e);
      }
   }

   /**
    * Reads IEs from the current position to the end of the packet, sending each to callback,
    * callListener, the registration sink, or the core manager reached through the sink. The caller
    * must leave loc at the first IE; RegisterAck rewinds to it and the idle messages call this
    * after their fixed fields.
    */
   public final void processOptionalIes(Packet packet, SecureConnection connection, ProtocolCallback callback) {
      DebugLog.debug0(8, "EP: Process OptionalIes");

      while (packet.room()) {
         int ieLen = packet.unpack8();
         if (ieLen == 0) {
            DebugLog.debug0(2, "EP: Invalid IE length 0");
            return;
         }

         int ieType;
         // A trailing length byte with no type gives -1, which the default case skips past the
         // end.
         if (packet.room()) {
            ieType = packet.unpack8();
         } else {
            ieType = -1;
         }

         switch (ieType) {
            case 3:
               // Session reset
               if (ieLen != 1) {
                  DebugLog.debug2(2, "EP: IE Session Reset length mistmatch: ", ieLen, " != 1");
               }

               // The session-reset IE carries no body; its only effect is the callback's event.
               callback.onEvent();
               break;
            case 8: {
               // Big IE with a 16-bit length
               int bigLen = packet.unpack16();
               // A zero length is only logged here, unlike in processPacket; the inner type is
               // still read.
               if (bigLen == 0) {
                  DebugLog.debug0(2, "EP: Invalid big IE length 0.");
               }

               int bigType = packet.unpack8();
               // Inner type 53 holds contacts in the same nibble format as IE 27; processContacts
               // reads it starting right after the inner type byte.
               if (bigType == 53) {
                  DebugLog.debug0(8, "EP: Presence Contacts V11");
                  this.processContacts(packet);
                  break;
               }

               DebugLog.debug3(2, "EP: Unknown BigIE: ", bigType, ":", bigLen);
               packet.loc += bigLen - 1;
               break;
            }
            case 27:
               this.processContacts(packet);
               break;
            case 31:
               DebugLog.debug0(2, "EP: LocationTrackingConfig IE no longer supported");
               // The obsolete tracking config is skipped by its length so that the IEs after it
               // still parse.
               if (ieLen > 0) {
                  packet.loc += ieLen - 1;
               }
               break;
            case 35: {
               // One bit per group
               int groupCount = packet.unpack16();
               int[] groups = new int[groupCount];
               DebugLog.debug2(8, "EP: Unpack ", groupCount, " groups");
               int current = groupCount > 0 && packet.room() ? packet.unpack8() : 0;
               int bit = 7;

               for (int index = 0; index < groupCount; index++) {
                  // A new byte is loaded after bit 7 only while groups remain, so the bytes read
                  // are ceil(count / 8).
                  groups[index] = current >> 7 - bit & 1;
                  if (bit == 0) {
                     if (index + 1 < groupCount && packet.room()) {
                        current = packet.unpack8();
                     }

                     bit = 7;
                  } else {
                     bit--;
                  }
               }

               this.callListener.onGroupStatus(groupCount, groups);
               break;
            }
            case 46:
               if (ieLen != 1) {
                  DebugLog.debug2(2, "EP: IE SentMessageStateNotify length mismatch: ", ieLen, " != 1");
               }

               this.callListener.onSentMessageState();
               break;
            case 55: {
               if (ieLen != 3) {
                  DebugLog.debug2(2, "EP: IE RedundancyStatus length mismatch: ", ieLen, " != 3");
               }

               int redundancyType = packet.unpack8();
               boolean isPrimary;
               if (packet.unpack8() == 1) {
                  isPrimary = true;
               } else {
                  isPrimary = false;
               }

               DebugLog.debug3(8, "EP: Got RedundancyStatus type=", redundancyType, ", isPrimary=", isPrimary);
               // Redundancy status goes only to a callback that is also a PacketListener; for
               // RegisterAck the values have already reached the sink through the early scan.
               if (callback instanceof PacketListener) {
                  ((PacketListener) callback).onRedundancyStatus(redundancyType, isPrimary, connection);
               }
               break;
            }
            // IE 57 is skipped here; buildQueryPacket and buildLocationPacket write this type
            // carrying the 32-bit uid.
            case 57:
               packet.loc += ieLen - 1;
               break;
            case 63:
               // RequestToTalk
               if (ieLen < 3) {
                  DebugLog.debug2(2, "EP: IE RequestToTalk length mismatch: ", ieLen, " < 3");
               }

               // RequestToTalk holds one byte and a string filling the rest of the IE (ieLen - 2
               // bytes). Both are consumed and discarded; only the event reaches callListener.
               packet.unpack8();
               ieLen -= 2;
               packet.unpackFixedString(ieLen);
               this.callListener.onRequestToTalk();
               break;
            // Same 97-byte layout and handling as the ChallengeResponse IE in KeyAgreement, but
            // reached through optional IE processing.
            case 15: {
               if (ieLen != 97) {
                  DebugLog.debug1(2, "EP: ChallengeResponse IE length mismatch: ", ieLen);
                  return;
               }

               byte[] first = packet.unpackData(48);
               byte[] second = packet.unpackData(48);
               ((RegistrationProcess.ProtocolListener) this.sink).challengeResponseReceived(first, second);
               break;
            }
            // A nonce here is skipped; only KeyAgreement installs a nonce on the cipher.
            case 16:
               DebugLog.debug0(8, "EP: Found nonce. Ignoring");
               packet.loc += ieLen - 1;
               break;
            case 51: {
               // Server protocol version followed by the sub protocol versions
               if (ieLen < 2) {
                  DebugLog.debug2(2, "EP: IE ProtocolVersion length mismatch: ", ieLen, " != 2");
               }

               // protocolVersion is assigned inside the debug call's argument, so deleting this
               // log line would also drop the stored version.
               DebugLog.debug1(4, "EP: Server Protocol Version ", this.protocolVersion = packet.unpack8());
               ProtocolSink currentSink = this.sink;
               int version = this.protocolVersion;
               ((CoreManager.SessionListener) ((RegistrationProcess.ProtocolListener) currentSink).owner.listener).onProtocolVersion(version);
               // The bytes after the type and the main version are the sub-protocol versions, one
               // byte each.
               ieLen -= 2;
               int sentCount = ieLen;
               // Only the first six are stored, to fit subProtocolVersions: ieLen 10 means 8 sent,
               // 6 stored, and the 2 left are skipped after the loop.
               if (ieLen > 6) {
                  DebugLog.debug3(2, "EP: Server sent more sub protocols than we support: ", ieLen, ">", 6);
                  ieLen = 6;
               }

               for (int index = 0; index < ieLen; index++) {
                  this.subProtocolVersions[index] = packet.unpack8();
                  DebugLog.debug3(4, "EP: Server SubProtocol ", index, ", Version ", this.subProtocolVersions[index]);
                  ProtocolSink target = this.sink;
                  int subVersion = this.subProtocolVersions[index];
                  CoreManager.SessionListener listener = (CoreManager.SessionListener) ((RegistrationProcess.ProtocolListener) target).owner.listener;
                  Objects.requireNonNull(listener);
                  // Each slot has a minimum version: 5 for slot 0, 3 for slot 1, 2 for slots 2 to
                  // 4 and 1 for slot 5. A lower value reports SERVER_TOO_OLD and aborts as
                  // incompatible.
                  if (index == 0) {
                     if (subVersion < 5) {
                        ((ChannelManager) listener.coreManager.platformCallback).reportError(ErrorCode.SERVER_TOO_OLD, "List Syncer");
                        CoreManager.abortIncompatible(listener.coreManager);
                     } else {
                        DebugLog.debug1(8, "CM: setListSyncerVersion: ", subVersion);
                        CoreManager manager = listener.coreManager;
                        manager.listSyncerVersion = subVersion;
                        ListCache listCache = manager.listCache;
                        listCache.protocolVersion = subVersion;
                        // The list-syncer version is copied to the manager, the list cache and the
                        // list service's retryCount, all as the same value.
                        listCache.listService.retryCount = subVersion;
                     }
                  } else if (index == 1) {
                     if (subVersion < 3) {
                        ((ChannelManager) listener.coreManager.platformCallback).reportError(ErrorCode.SERVER_TOO_OLD, "List Syncer");
                        CoreManager.abortIncompatible(listener.coreManager);
                     } else {
                        DebugLog.debug1(8, "CM: setVoicePrivacyVersion: ", subVersion);
                        listener.coreManager.cryptoProvider.setVoicePrivacyVersion(subVersion);
                     }
                  } else if (index == 2) {
                     if (subVersion < 2) {
                        ((ChannelManager) listener.coreManager.platformCallback).reportError(ErrorCode.SERVER_TOO_OLD, "List Manager");
                        CoreManager.abortIncompatible(listener.coreManager);
                     } else {
                        DebugLog.debug1(8, "CM: setListManagerVersion=", subVersion);
                        CoreManager manager = listener.coreManager;
                        // The list manager is created only once; a later ProtocolVersion IE leaves
                        // the existing controller and its listType unchanged.
                        if (manager.listManager == null) {
                           manager.listManager = new ListManagerController(manager.eventQueue, manager.network, manager.parser, manager.cryptoProvider, manager.secondaryTransactionProcessor, manager.scheduler);
                           CoreManager owner = listener.coreManager;
                           ListManagerController controller = owner.listManager;
                           controller.listType = subVersion;
                           controller.listener = owner.listManagerListener;
                           owner.onListManagerCreated();
                           ChannelManager dispatcher = (ChannelManager) listener.coreManager.platformCallback;
                           dispatcher.handler.post(new ListenerDispatchTask(dispatcher, 0));
                           CoreManager pending = listener.coreManager;
                           // A list request queued before the manager existed is sent right after
                           // creation.
                           if (pending.pendingListRequest != null) {
                              CoreManager.requestLists(pending);
                           }
                        }
                     }
                  } else if (index == 3) {
                     if (subVersion < 2) {
                        ((ChannelManager) listener.coreManager.platformCallback).reportError(ErrorCode.SERVER_TOO_OLD, "Location Manager");
                        CoreManager.abortIncompatible(listener.coreManager);
                     } else {
                        Configuration configuration = listener.coreManager.configuration;
                        boolean allowed;
                        // Location setup is allowed only when a configuration exists with tracking
                        // or map display enabled; with no configuration, nothing location-related
                        // is started.
                        if (configuration != null) {
                           boolean[] featureKeys = configuration.featureKeys;
                           if (featureKeys[FeatureKey.FK_LOC_TRACKING_ENABLED] || featureKeys[FeatureKey.FK_SHOW_MAP]) {
                              allowed = true;
                           } else {
                              allowed = false;
                           }
                        } else {
                           allowed = false;
                        }

                        DebugLog.debug3(8, "CM: setLocationManagerVersion=", subVersion, ", allowed=", allowed);
                        if (allowed) {
                           CoreManager manager = listener.coreManager;
                           // The location client is created and started only on the first allowed
                           // report.
                           if (manager.locationClient == null) {
                              manager.locationClient = new LocationClient(manager.eventQueue, manager.network, manager.parser, manager.cryptoProvider, manager.secondaryTransactionProcessor);
                              listener.coreManager.startLocationClient();
                           }
                        }

                        if (allowed) {
                           CoreManager manager = listener.coreManager;
                           // The map announcement is posted once: it needs the location feature
                           // indication, the map feature key, and no earlier announcement.
                           if (manager.locationFeatureSupported && !manager.locationAnnounced && manager.configuration.featureKeys[FeatureKey.FK_SHOW_MAP]) {
                              manager.locationAnnounced = true;
                              ChannelManager dispatcher = (ChannelManager) manager.platformCallback;
                              dispatcher.handler.post(new PttReleaseTask(dispatcher, 1));
                           }
                        }

                        if (allowed) {
                           CoreManager manager = listener.coreManager;
                           if (manager.configuration.featureKeys[FeatureKey.FK_LOC_TRACKING_ENABLED]) {
                              // The tracker and its listener are created once, but
                              // startLocationTracking is called on every allowed report that has
                              // tracking enabled.
                              if (manager.locationTracker == null) {
                                 manager.locationTracker = new LocationTracker(manager.scheduler);
                                 CoreManager owner = listener.coreManager;
                                 owner.locationTracker.listener = owner.new LocationTrackerListener();
                              }

                              listener.coreManager.startLocationTracking();
                           }
                        }
                     }
                  } else if (index == 4) {
                     if (subVersion < 2) {
                        ((ChannelManager) listener.coreManager.platformCallback).reportError(ErrorCode.SERVER_TOO_OLD, "Message Manager");
                        CoreManager.abortIncompatible(listener.coreManager);
                     } else {
                        Configuration configuration = listener.coreManager.configuration;
                        boolean allowed;
                        // Messaging needs a configuration with the messaging feature key;
                        // otherwise no message manager is made.
                        if (configuration != null && configuration.featureKeys[FeatureKey.FK_MESSAGING]) {
                           allowed = true;
                        } else {
                           allowed = false;
                        }

                        DebugLog.debug3(8, "CM: setMessageManagerVersion=", subVersion, ", allowed=", allowed);
                        if (allowed) {
                           CoreManager manager = listener.coreManager;
                           if (manager.messageManager == null) {
                              manager.messageManager = new MessageManager(manager.eventQueue, manager.network, manager.parser, manager.cryptoProvider, manager.secondaryTransactionProcessor);
                              listener.coreManager.startMessaging();
                              CoreManager owner = listener.coreManager;
                              // The messaging announcement is posted only after the feature
                              // indication has arrived and messaging has started, so it can follow
                              // either this IE or the Feature Supported IE.
                              if (owner.messageFeatureSupported && owner.messagingStarted) {
                                 ChannelManager dispatcher = (ChannelManager) owner.platformCallback;
                                 dispatcher.handler.post(new PttReleaseTask(dispatcher, 0));
                              }
                           }
                        }
                     }
                  } else if (index == 5 && subVersion < 1) {
                     ((ChannelManager) listener.coreManager.platformCallback).reportError(ErrorCode.SERVER_TOO_OLD, "Config Updater");
                     CoreManager.abortIncompatible(listener.coreManager);
                  }
               }

               // Skip the sub protocol versions beyond the supported ones
               if (sentCount > ieLen) {
                  packet.loc += sentCount - ieLen;
               }
               break;
            }
            case 52: {
               if (ieLen != 8) {
                  DebugLog.debug2(2, "EP: IE ListVersion length mismatch: ", ieLen, " != 8");
               }

               int listType = packet.unpack8();
               int listId = packet.unpack32();
               int version = packet.unpack16();
               DebugLog.debug5(8, "EP: Got List ", listType, ":", listId, " Version ", version);
               // The list type, id and version go to callListener unchanged, without the
               // type-based split InviteEx applies.
               this.callListener.onListVersionAck(listType, listId, version);
               break;
            }
            case 11: {
               // Config update indication
               String url = packet.unpackString("iso-latin-1");
               // A config update indication puts the core manager in CONFIG_UPDATE, prepares it,
               // and starts fetching the configuration from the given URL with the device token.
               RegistrationProcess.ProtocolListener endpointSink = (RegistrationProcess.ProtocolListener) this.sink;
               Objects.requireNonNull(endpointSink);
               DebugLog.debug0(2, "RP: Got configUpdateInd");
               CoreManager.SessionListener listener = (CoreManager.SessionListener) endpointSink.owner.listener;
               listener.coreManager.setSessionState(SessionState.CONFIG_UPDATE);
               DebugLog.debug0(32, "CM: Do config update, url=" + url + ", username=" + listener.coreManager.configuration.username);
               listener.coreManager.prepareForConfigUpdate();
               CoreManager manager = listener.coreManager;
               manager.configUpdater.fetchConfig(url, manager.provisionInfo.deviceToken, true);
               break;
            }
            // HMAC and DSA signature IEs are skipped here; checking them is left to
            // connection.verifySignature in processPacket.
            case 12:
               DebugLog.debug0(8, "EP: Found HMAC sig. Ignoring");
               packet.loc += ieLen - 1;
               break;
            case 13:
               DebugLog.debug0(8, "EP: Found DSA sig. Ignoring");
               packet.loc += ieLen - 1;
               break;
            case 21: {
               // Feature supported indication
               if (ieLen != 2) {
                  DebugLog.debug2(2, "EP: IE Feature Supported length mistmatch: ", ieLen, " != 2");
               }

               ProtocolSink currentSink = this.sink;
               int feature = packet.unpack8();
               CoreManager.SessionListener listener = (CoreManager.SessionListener) ((RegistrationProcess.ProtocolListener) currentSink).owner.listener;
               Objects.requireNonNull(listener);
               DebugLog.debug1(8, "CM: featureSupportedInd: ", feature);
               // The platform hears of the feature first: its report sets messagesAllowed, which the
               // messaging hook-up posted below (PttReleaseTask 0) needs to create the controller.
               ChannelManager eventDispatcher = (ChannelManager) listener.coreManager.platformCallback;
               Objects.requireNonNull(eventDispatcher);
               app.layout.AppUtils.logInt("featureSupported: ", feature, "MO");
               eventDispatcher.handler.post(new SessionEventTask(eventDispatcher, feature, 1));
               // Feature 0 starts messaging once, and announces it only if messaging actually
               // started.
               if (feature == 0) {
                  CoreManager manager = listener.coreManager;
                  if (!manager.messageFeatureSupported) {
                     manager.messageFeatureSupported = true;
                     manager.startMessaging();
                     CoreManager owner = listener.coreManager;
                     if (owner.messagingStarted) {
                        owner.messagingAnnounced = true;
                        ChannelManager dispatcher = (ChannelManager) owner.platformCallback;
                        dispatcher.handler.post(new PttReleaseTask(dispatcher, 0));
                     }
                  }
               } else if (feature == 1) {
                  CoreManager manager = listener.coreManager;
                  // Feature 1 is recorded once. The location client is started only if the
                  // ProtocolVersion IE already created it; otherwise that IE starts it later.
                  if (!manager.locationFeatureSupported) {
                     manager.locationFeatureSupported = true;
                     if (manager.locationClient != null) {
                        manager.startLocationClient();
                        CoreManager owner = listener.coreManager;
                        if (owner.configuration.featureKeys[FeatureKey.FK_SHOW_MAP]) {
                           owner.locationAnnounced = true;
                           ChannelManager dispatcher = (ChannelManager) owner.platformCallback;
                           dispatcher.handler.post(new PttReleaseTask(dispatcher, 1));
                        }
                     }
                  }
               } else if (feature == 2) {
                  // Feature 2 only sets the flag on the core manager's session.
                  listener.coreManager.session.extendedFeatureSupported = true;
               }

               break;
            }
            case 22: {
               if (ieLen != 5) {
                  DebugLog.debug2(2, "EP: IE Message Notify length mistmatch: ", ieLen, " != 5");
               }

               // Message counts are two 16-bit values, which the 5-byte length (type plus four)
               // covers.
               int total = packet.unpack16();
               int unopened = packet.unpack16();
               DebugLog.debug3(8, "EP: IE Message Notify, total=", total, ", unopened=", unopened);
               this.callListener.onNotifyCounts(total, unopened);
               break;
            }
            case 23:
               // The obsolete IE is logged but its body is not skipped.
               DebugLog.debug0(2, "EP: IE Subscription Timeout obsolete");
               break;
            default:
               DebugLog.debug3(2, "EP: Unknown IE: ", ieType, ":", ieLen);
               // Unknown IEs are skipped by their length; the check stops a negative skip when the
               // type byte was missing.
               if (ieLen > 0) {
                  packet.loc += ieLen - 1;
               }
               break;
         }
      }
   }

   /**
    * Appends a location IE of type 50 made of the 32-bit locationSeq and a 21-byte location body.
    * Returns false only if encryption fails; the packet then holds a partly written IE.
    */
   public final boolean packLocation(Packet packet, LocationInfo info) {
      // The plain length is 26: the type, four sequence bytes and 21 body bytes. Secure mode pads
      // the body to 32 bytes, giving 37.
      if (this.secure) {
         packet.pack8(37);
      } else {
         packet.pack8(26);
      }

      packet.pack8(50);
      packet.pack32(this.locationSeq);
      // start marks the first body byte, after the sequence, so the sequence stays in clear and
      // only the body is encrypted.
      int start = packet.len;
      packet.pack8(info.valid);
      packet.pack32(info.latitude);
      packet.pack32(info.longitude);
      packet.pack16(info.altitude);
      packet.pack16(info.heading);
      packet.pack16(info.speed);
      packet.pack16(info.accuracy);
      packet.pack32(info.timestamp);
      if (this.secure) {
         // Eleven zero bytes pad the 21-byte body to the 32 bytes that encryptIdlePacket is given.
         for (int index = 0; index < 11; ++index) {
            packet.pack8(0);
         }

         CryptoProvider provider = this.cipher;
         int seq = this.locationSeq;
         if (!((VoicePrivacyBridge) provider).encryptIdlePacket(packet, start, 32, seq)) {
            DebugLog.debug0(1, "EP: failed to encrypt location ie");
            return false;
         }

         // The sequence advances only after a successful encryption, so no two encrypted IEs share
         // a value. In plain mode the same locationSeq is written every time.
         ++this.locationSeq;
      }

      return true;
   }

   /**
    * Writes message id 10, the sequence byte, a 16-bit value and a type byte, then a 5-byte IE of
    * type 57 carrying the 32-bit uid.
    */
   public final Packet buildQueryPacket(int seq, int value, int type) {
      Packet packet = new Packet();
      packet.pack8(10);
      packet.pack8(seq);
      packet.pack16(value);
      packet.pack8(type);
      packet.pack8(5);
      packet.pack8(57);
      packet.pack32(this.uid);
      return packet;
   }

   /**
    * Writes message id 49, which MESSAGE_NAMES lists as IdleUpdate, then the uid IE and optionally
    * a location IE.
    */
   public final Packet buildLocationPacket(int seq, LocationInfo info) {
      Packet packet = new Packet();
      packet.pack8(49);
      packet.pack8(seq);
      packet.pack8(5);
      packet.pack8(57);
      packet.pack32(this.uid);
      // A null info gives a packet with just the uid IE; null is returned only when the location
      // IE could not be encrypted.
      if (info != null && !this.packLocation(packet, info)) {
         return null;
      } else {
         return packet;
      }
   }

   /**
    * Reads a 16-bit contact count and one 4-bit presence value per contact, low nibble first, then
    * passes them to callListener.
    */
   public final void processContacts(Packet packet) {
      int count = packet.unpack16();
      // The count is clamped to 895 before the array is allocated, and the listener receives the
      // clamped count.
      if (count > 895) {
         DebugLog.debug0(1, "EP: numContacts greater than max contacts");
         count = 895;
      }

      int[] presence = new int[count];
      DebugLog.debug2(8, "EP: Unpack ", count, " contacts");
      // No presence byte is read for zero contacts; room() keeps a short packet from throwing, and
      // later values repeat the last byte.
      int current = count > 0 && packet.room() ? packet.unpack8() : 0;
      int shift = 4;

      // Presence values are packed as nibbles
      for (int index = 0; index < count; ++index) {
         presence[index] = current >> 4 - shift & 0xf;
         if (shift == 0) {
            if (index + 1 < count && packet.room()) {
               current = packet.unpack8();
            }

            shift = 4;
         } else {
            shift -= 4;
         }
      }

      this.callListener.onContactStatus(count, presence);
   }

   /**
    * Returns null while the server version is below 13, so callers must check for null. The packet
    * has message id 61, the sequence byte, the 16-bit uid, a 32-bit call id and a cause byte, the
    * layout processPacket reads for id 61.
    */
   public final Packet buildListVersionPacket(int seq, int callId, int cause) {
      if (this.protocolVersion < 13) {
         return null;
      } else {
         Packet packet = new Packet();
         packet.pack8(61);
         packet.pack8(seq);
         packet.pack16(this.uid);
         packet.pack32(callId);
         packet.pack8(cause);
         return packet;
      }
   }

   /**
    * ListRow only holds the fields parsed from a type-70 row; rows with other types keep 0 and
    * null.
    */
   public interface ListRows {
      final class ListRow {
         public int ackCount;
         public int rowFlags;
         public String rowText;
         public int rowStamp;
      }
   }

   /**
    * Has no methods; callHandler is cast to CallManager.CallAllocator at each use, so any other
    * implementation fails with ClassCastException.
    */
   public interface ProtocolMarker {
   }

   /**
    * Every callback here runs on the thread that called processPacket or processOptionalIes, in
    * the order the messages and IEs are parsed.
    */
   public interface PacketListener extends ProtocolCallback {
      void onListVersionAck(int listType, int listId, int version);

      void onSentMessageState();

      void onPingAck(int seq);

      void onNotifyCounts(int total, int unopened);

      void onIdleUpdateAck(int seq);

      void onRequestToTalk();

      void onContactStatus(int count, int[] presence);

      void onRedundancyStatus(int type, boolean isPrimary, SecureConnection connection);

      void onPing(SecureConnection connection, int seq);

      void onGroupPresence(int seq, int groupUid, int[] presence, int listVersion, int listId);

      void onConfigUpdate(SecureConnection connection, int seq, String url);

      void onGroupPresenceV13(int seq, int groupId, int listVersion, int[] presence);

      void onIdleUpdate(SecureConnection connection, int seq);

      void onGroupStatus(int count, int[] groups);
   }

   /**
    * sink is cast to RegistrationProcess.ProtocolListener at each use, so implementing this marker
    * alone is not enough.
    */
   public interface ProtocolSink extends ProtocolCallback {
   }

   /**
    * onEvent is called only for a session-reset IE found by processOptionalIes.
    */
   public interface ProtocolCallback {
      void onEvent();
   }
}
