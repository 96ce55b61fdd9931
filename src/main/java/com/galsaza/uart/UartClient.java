/*
 * Keeps a non-blocking TCP connection to a device at ip:port and exchanges framed text over it.
 * Each frame has a 20-byte header of little-endian int fields, with the payload length at offset
 * 4, followed by the payload. connect starts a thread that opens the channel and runs a selector
 * loop, which finishes the connect, reads frames and reports them to the UartListener. sendCommand
 * frames a string and queues the write on a single-thread executor, so writes keep call order and
 * do not block the caller. A failed or empty read triggers reconnect, which tears down the channel
 * and selector and starts a new connect thread; the old loop ends once it sees the replaced
 * selector.
 */
package com.galsaza.uart;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UartClient {
    private String ip = "";
    private int port = 8899;
    private volatile Selector selector;
    private volatile SocketChannel socketChannel;
    /**
     * One worker thread with an unbounded queue: writes run in submission order, never overlap,
     * and are not rejected for lack of room.
     */
    private final ThreadPoolExecutor writeExecutor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    UartListener listener = null;
    /**
     * Loop flag shared across threads: openChannel sets it to true, disconnect sets it to false,
     * and the selector loop reads it on every pass.
     */
    private volatile boolean mIsRunning = true;

    public UartClient(String ip, int port, UartListener listener){
        this.ip = ip;
        this.port = port;
        this.listener = listener;
        // The one write thread ends when idle, so a released client leaves no thread behind.
        writeExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Silently drops s when no channel is open and connected, including before the connect
     * completes. The payload is s.getBytes() in the platform default charset and must fit in 2028
     * bytes, which is the 2048-byte buffer less the header.
     */
    public void sendCommand(final String s) {
        if ((socketChannel == null) || (!socketChannel.isOpen()) || (!socketChannel.isConnected())) {
            return;
        }

        System.out.println("UartPresenter sendCmd " + s + "     socketChannel.isOpen():" + socketChannel.isOpen() + "   socketChannel.isConnected():" + socketChannel.isConnected());

        int len = s.getBytes().length;

        byte[] buffer = new byte[2048];

        int op = (int) toLong(538482200);
        int length = (int) toLong(len);
        int status = (int) toLong(0);

        // 20-byte header: op, payload length, status, then 8 zero bytes
        writeInt(buffer, 0, op);
        // Example for "AB": len is 2, so bytes 4 to 7 become 02 00 00 00, lowest byte first.
        writeInt(buffer, 4, length);
        writeInt(buffer, 8, status);
        for (int t = 12; t < 20; t++) {
            buffer[t] = 0;
        }
        byte[] data = s.getBytes();
        for (int t = 0; t < data.length; t++) {
            buffer[t + 20] = data[t];
        }

        // Frame size is payload plus header; "AB" gives 2 + 20 = 22 bytes.
        int count = data.length + 20;

        char[] cc = new char[count];
        for (int i = 0; i < count; i++) {
            cc[i] = (char) buffer[i];
        }

        // Only the first count bytes are sent, and commands are written in order on a single
        // background thread.
        final ByteBuffer outBuff = ByteBuffer.wrap(buffer, 0, count);
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The channel field is read when the task runs. If disconnect has cleared it
                    // by then, the exception is caught and printed, and this command is lost.
                    if (socketChannel.isConnected()) {
                        int write_Len = socketChannel.write(outBuff);
                        System.out.println("UartPresenter sendCmd write_Len：" + write_Len);
                    }
                } catch (AssertionError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                outBuff.clear();
            }
        });

    }


    /**
     * Returns at once after checking ip; success is signalled later by onConnected, and failure by
     * onError. A null or empty ip only yields onWarning, and no thread is started.
     */
    public void connect() {
        if (ip == null || ip.length() <= 0) {
            if (listener != null) {
                listener.onWarning("请输入正确的IP。");
            }
            return;
        }

        new Thread() {
            @Override
            public void run() {
                System.out.println("UartPresenter connectDevice started.");
                // openChannel must run first, because the loop works on the selector it leaves in
                // the field and returns at once with onError if none is open.
                openChannel();
                manageConnection2();
            }
        }.start();
    }


    /**
     * Sets the loop flag, then starts a connect and registers the channel for connect and read
     * readiness, so the loop can finish the handshake and then receive data. On any exception the
     * channel is closed and onError is reported.
     */
    private void openChannel() {
        setRunning(true);
        try {
            socketChannel = SocketChannel.open();
            socketChannel.configureBlocking(false);
            // On a non-blocking channel this usually returns before the connection exists;
            // finishConnect in the loop completes it.
            socketChannel.connect(new InetSocketAddress(ip, port));

            selector = Selector.open();
            socketChannel.register(selector, SelectionKey.OP_CONNECT | SelectionKey.OP_READ);
        } catch (Exception e) {
            e.printStackTrace();
            if (socketChannel != null) {
                try {
                    socketChannel.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            String errMsg = "initClient Exception Happend: " + e.getLocalizedMessage();
            System.err.println("UartPresenter " + errMsg);
            if (listener != null) listener.onError(new Exception(errMsg));
        }
    }



    /**
     * Runs until mIsRunning is false or a later openChannel replaces the selector. The 2-second
     * select timeout bounds how long one pass waits before the flag is checked again. Idle passes
     * and errors pause 5 ms.
     */
    private void manageConnection2() {
        // Reached when openChannel failed before opening a selector, or when disconnect has
        // already closed or cleared it.
        if (selector == null || !selector.isOpen()) {
            System.err.println(new StringBuilder().append("UartPresenter ").append("manageConnection() Selector is not open, return.").toString());
            if (listener != null)
                listener.onError(new Exception("manageConnection() Selector is not open, return."));
            return;
        }
        // Captured so that a reconnect, which installs a new selector from another thread, ends
        // this loop even though it also sets mIsRunning back to true.
        final Selector ownSelector = selector;
        while (mIsRunning && selector == ownSelector) {
            if (selector == null || !selector.isOpen()) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            int readyOps = 0;

            try {
                // Blocks for up to 2000 ms; a selector.close from disconnect on another thread
                // ends the wait early.
                readyOps = selector.select(2000L);
            } catch (IOException e) {
                // The error is reported and the pass is retried, so a lasting select failure
                // repeats onError about every 5 ms.
                e.printStackTrace();
                String errMsg = "UartPresenter manageConnection() selector.select(2000) IOException:" + e.getLocalizedMessage();
                System.err.println(errMsg);
                if (listener != null) listener.onError(new Exception(errMsg));
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e1) {
                    e.printStackTrace();
                }
                continue;
            }

            // Zero means the wait timed out or was woken with nothing ready; the loop then checks
            // its flag again.
            if (readyOps <= 0) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Do nothing, continue the loop.
            } else if (selector == null || !selector.isOpen()) {
                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            } else {
                Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = iterator.next();
                    // Keys cancelled, for example by a channel close, are skipped.
                    if (!key.isValid()) {
                        continue;
                    }

                    // Connect readiness is handled only while a connect is pending. finishConnect
                    // either completes it and fires onConnected, or throws and fires onError
                    // without a reconnect.
                    if (key.isConnectable()) {
                        SocketChannel socketChannel = (SocketChannel) key.channel();
                        if (socketChannel.isConnectionPending()) {
                            System.out.println("UartPresenter manageConnection() socketChannel.isConnectionPending()");
                            try {
                                socketChannel.finishConnect();
                                if (listener != null) listener.onConnected();
                            } catch (IOException e) {
                                e.printStackTrace();
                                String errMsg = "manageConnection() socketChannel.finishConnect() IOException:" + e.getLocalizedMessage();
                                System.err.println("UartPresenter " + errMsg);
                                if (listener != null) listener.onError(new Exception(errMsg));
                            }
                        }
                    } else if (key.isReadable()) {
                        // handleRead may call reconnect on this thread, which holds this loop for
                        // the one-second pause before the new connect thread starts.
                        handleRead(key);
                    }
                    //必须清除ops_read,ops_write等以保证下次read动作，否则只能读一次数据。
                    iterator.remove();
                }
            }


        }
        	System.out.println("UartPresenter manageConnection() finished.");
    }


    /**
     * Reads once into a fresh 256-byte buffer and treats its start as one frame. For example, if
     * bytes 4 to 7 are 05 00 00 00, bytes 20 to 24 are decoded as UTF-8 and passed to
     * onDataReceived. An IOException, a read of 0 bytes or end of stream (-1) triggers reconnect.
     */
    private void handleRead(SelectionKey key) {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        ByteBuffer buffer = ByteBuffer.allocate(256);
        int n = -1;

        try {
            n = socketChannel.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            String errMsg = "read(SelectionKey key) channel.read(buffer) IOException:" + e.getLocalizedMessage();
            System.err.println("UartPresenter " + errMsg);
            if (listener != null) listener.onError(new Exception(errMsg));
            reconnect();
            return;
        }

        if (n > 0) {
            byte[] array = buffer.array();

            // payload length sits at offset 4, payload follows the 20-byte header
            int headLen = 20;
            int length = readInt(array, 4);
            // A length above 236 (the buffer less the header) or below zero drops the read with no
            // callback. This bound keeps the copy inside the 256-byte array.
            if (length > 256 - headLen || length < 0)
                return;

            byte[] dst = new byte[length];
            for (int i = 0; i < length; i++) {
                dst[i] = array[i + headLen];
            }

            String res = null;
            try {
                res = new String(dst, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            if (listener != null) listener.onDataReceived(res);
        } else {
            System.err.println("UartPresenter (SelectionKey key) channel.read(buffer) <= 0    channel.isConnected():" + socketChannel.isConnected() + " channel.isOpen():" + socketChannel.isOpen());
            reconnect();
        }
        buffer.clear();
    }


    /** 设置是否保持连接 */
    private void setRunning(boolean isRunning) {
        mIsRunning = isRunning;
    }


    /** 释放 Socket资源 */
    public void disconnect() {
        // Clearing the flag first stops the loop after its current pass, and closing the selector
        // also ends a pending select. The channel is closed on its own, since closing a selector
        // only deregisters it. The nulled fields make sendCommand drop commands and let an old
        // loop see a changed selector.
        setRunning(false);
        try {
            if (selector != null) {
                selector.close();
                selector = null;
            }
            if (socketChannel != null) {
                socketChannel.close();
                socketChannel = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /** 断开后重新连接 */
    private void reconnect() {
        // Runs on the loop thread: disconnect ends the current loop, the 1-second pause spaces out
        // attempts, and connect starts a fresh thread. There is no attempt limit, so a peer that
        // keeps closing the connection causes a reconnect about once a second.
        disconnect();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        connect();


    }

    /** 将4个字节转换成int */
    private int readInt(byte[] bytes, int off) {
        // Lowest byte first. Each byte is masked after shifting because Java bytes are signed, and
        // 0xFF would otherwise fill the higher bits with ones. For example, 0A 00 00 00 gives 10.
        int b3 = bytes[off] & 0xFF;
        int b2 = (int) bytes[off + 1] << 8 & 0xFF00;//Java特性所导致的
        int b1 = bytes[off + 2] << 16 & 0xFF0000;//Java的Byte是8位，Int是32位
        int b0 = bytes[off + 3] << 24 & 0xFF000000;
        return b0 | b1 | b2 | b3;
    }

    /** 将int转换成4个字节 */
    public static void writeInt(byte[] buffer, int pos, int value) {
        // Inverse of readInt, lowest byte first; for example, 0x01020304 is stored as 04 03 02 01.
        buffer[pos + 0] = (byte) (value & 0xFF);
        buffer[pos + 1] = (byte) ((value & 0xFF00) >> 8);
        buffer[pos + 2] = (byte) ((value & 0xFF0000) >> 16);
        buffer[pos + 3] = (byte) ((value & 0xFF000000) >> 24);
    }

    /**
     * ~0 has every bit set, so this returns i sign-extended to long, and casting back to int gives
     * i again.
     */
    private long toLong(int i) {
        return i & ~0;
    }
}
