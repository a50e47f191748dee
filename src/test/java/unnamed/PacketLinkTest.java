/*
 * Connects PacketSender to PacketReciver through piped streams or a byte array. It checks that a
 * packet reaches the consumer registered for its type, that a ping gets a pong over the other
 * link, that packets from two threads arrive whole, and that an unknown type is reported.
 * Receivers run on their own threads after start, so the tests poll with short sleeps. Anything a
 * receiver or a sender thread reports goes into errors, which the tests check.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Test;

import client.DisplayMessageConsumer;
import client.PingConsumer;

public class PacketLinkTest {
    /**
     * A Vector, so the receiver and sender threads can all add to it while the test thread reads
     * it.
     */
    private final Vector errors = new Vector();

    private PacketReciver reciverFor(PipedOutputStream out) throws IOException {
        // The receiver hands any failure to this reporter, which adds it to errors.
        return new PacketReciver(new ErrorReporter() {
            public void reportError(Throwable t) {
                errors.addElement(t);
            }
        }, "test", new DataInputStream(new PipedInputStream(out, 4096)), "local");
    }

    /**
     * Waits up to 100 × 20 ms (2 s), returning as soon as the vector is no longer empty.
     */
    private static void waitFor(Vector v) throws InterruptedException {
        for (int i = 0; i < 100 && v.isEmpty(); i++)
            Thread.sleep(20);
    }

    @Test
    public void aPacketReachesTheConsumerOfItsType() throws Exception {
        PipedOutputStream pipe = new PipedOutputStream();
        PacketReciver pr = reciverFor(pipe);
        Arena arena = new Arena();
        pr.registerPacketConsumer(new DisplayMessageConsumer(arena));
        pr.start();

        PacketSender ps = new PacketSender("test", pipe, "remote");
        // The message body goes into the stream from loadPacket; sendPacket then writes the type
        // byte followed by that body.
        DataOutputStream body = ps.loadPacket(PacketConsumer.PACKET_TYPE_DISPLAY_MESSAGE);
        body.writeUTF("p1");
        body.writeUTF("hello there");
        ps.sendPacket();

        Vector messages = new Vector();
        // Polls the arena's messages until the consumer has put the message there.
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(20);
            for (Enumeration e = arena.getMessages(); e.hasMoreElements();)
                messages.addElement(e.nextElement());
        }
        assertEquals(1, messages.size());
        Message m = (Message) messages.elementAt(0);
        assertEquals("p1", m.getID());
        assertEquals("hello there", m.getMsg());
        assertEquals(1, ps.getPacketsSent());
        assertTrue(errors.isEmpty());
        pr.stop();
    }

    @Test
    public void aPingIsAnsweredWithAPongOverTheOtherLink() throws Exception {
        PipedOutputStream toClient = new PipedOutputStream();
        PipedOutputStream toServer = new PipedOutputStream();
        PacketReciver client = reciverFor(toClient);
        PacketSender clientSender = new PacketSender("client", toServer, "server");
        // The PingConsumer answers through clientSender, whose stream is the one the server
        // receiver reads.
        client.registerPacketConsumer(new PingConsumer(clientSender));
        client.start();
        PacketReciver server = reciverFor(toServer);
        final Vector pongs = new Vector();
        server.registerPacketConsumer(new PacketConsumer() {
            public byte getPacketType() {
                return PACKET_TYPE_PONG;
            }
            public void consumePacket(DataInputStream is) {
                pongs.addElement(this);
            }
        });
        server.start();

        PacketSender serverSender = new PacketSender("server", toClient, "client");
        // A ping with an empty body.
        serverSender.loadPacket(PacketConsumer.PACKET_TYPE_PING);
        serverSender.sendPacket();
        waitFor(pongs);
        assertEquals(1, pongs.size());
        // A count of one on clientSender shows the pong went out through it.
        assertEquals(1, clientSender.getPacketsSent());
        client.stop();
        server.stop();
    }

    @Test
    public void packetsSentFromTwoThreadsArriveWhole() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The packets are collected in memory and read back only after both threads have finished.
        final PacketSender ps = new PacketSender("test", bytes, "remote");
        Thread[] senders = new Thread[2];
        for (int t = 0; t < senders.length; t++) {
            final String name = "t" + t + ":";
            senders[t] = new Thread() {
                public void run() {
                    try {
                        for (int i = 0; i < 100; i++) {
                            // loadPacket makes the other thread wait until sendPacket, and the
                            // sleep between the two writes gives it time to try to cut in.
                            DataOutputStream body = ps.loadPacket(PacketConsumer.PACKET_TYPE_SEND_MESSAGE);
                            body.writeUTF(name);
                            Thread.sleep(1);
                            body.writeInt(i);
                            ps.sendPacket();
                        }
                    } catch (Exception e) {
                        errors.addElement(e);
                    }
                }
            };
            senders[t].start();
        }
        for (int t = 0; t < senders.length; t++)
            senders[t].join();

        final Vector got = new Vector();
        // No error reporter is given here.
        PacketReciver pr = new PacketReciver(null, "test",
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), "local");
        pr.registerPacketConsumer(new PacketConsumer() {
            public byte getPacketType() {
                return PACKET_TYPE_SEND_MESSAGE;
            }
            public void consumePacket(DataInputStream is) throws IOException {
                got.addElement(is.readUTF() + is.readInt());
            }
        });
        pr.start();
        // Waits up to 2 s for all 200 packets, 100 from each thread.
        for (int i = 0; i < 100 && got.size() < 200; i++)
            Thread.sleep(20);
        assertTrue(errors.isEmpty());
        assertEquals(200, got.size());
        // The last packet of each thread arrived intact, name and number together.
        assertTrue(got.contains("t0:99") && got.contains("t1:99"));
    }

    @Test
    public void anUnknownPacketTypeIsReported() throws Exception {
        PipedOutputStream pipe = new PipedOutputStream();
        PacketReciver pr = reciverFor(pipe);
        pr.start();
        PacketSender ps = new PacketSender("test", pipe, "remote");
        // 200 does not fit in a byte, so the cast makes it -56. No consumer is registered on this
        // receiver at all.
        ps.loadPacket((byte) 200);
        ps.sendPacket();
        waitFor(errors);
        assertEquals(1, errors.size());
        pr.stop();
    }
}
