/*
 * Broadcast receiver that advances d's round. When d.x is set and all four checks in d.a pass, it
 * reacts only in state 2: action z[2] queues handler message 5, and while d.r is set, action z[0]
 * with int extra z[1] equal to 2 marks the awaited broadcast as seen. Otherwise extra z[1] equal
 * to 3 starts a wifi scan, and on success it copies s.c() into d.A, unregisters d's receiver n and
 * calls d.d() unless x is set.
 */
package cn.jpush.android.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import cn.jpush.android.util.ae;

final class e extends BroadcastReceiver {
    private static final String[] z;
    final d a;

    // decodes the string table
    static {
        String[] table = new String[3];
        String encoded = "";
        int step = -1;
        String[] result = table;
        int index = 0;
        // Same scheme as in d: each pass XORs one string character by character with a key chosen
        // by position modulo 5, then stores it; step walks slots 0, 1 and 2, and the last pass
        // publishes z.
        next: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int skipDecode;
            if (length <= 1) {
                pos = 0;
                skipDecode = 0;
            } else {
                pos = 0;
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    int keyIndex = pos;
                    char[] buffer = chars;
                    while (true) {
                        char ch = buffer[pos];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 2;
                                break;
                            case 1:
                                key = 55;
                                break;
                            case 2:
                                key = 5;
                                break;
                            case 3:
                                key = 36;
                                break;
                            default:
                                key = 51;
                                break;
                        }
                        buffer[pos] = (char) (key ^ ch);
                        pos = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        buffer = chars;
                        keyIndex = pos;
                        pos = length;
                    }
                    skipDecode = 1;
                    continue;
                }
                if (length <= pos) {
                    String plain = new String(chars).intern();
                    switch (step) {
                        case 0:
                            table[index] = plain;
                            encoded = "";
                            index = 2;
                            table = result;
                            step = 1;
                            continue next;
                        case 1:
                            table[index] = plain;
                            z = result;
                            break next;
                        default:
                            table[index] = plain;
                            encoded = "";
                            index = 1;
                            table = result;
                            step = 0;
                            continue next;
                    }
                }
                skipDecode = 0;
            }
        }
    }

    private e(d owner) {
        a = owner;
    }

    /**
     * The byte argument only tells this constructor apart from the private one; d builds its
     * receiver n through it.
     */
    e(d owner, byte marker) {
        this(owner);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean started = false;
        // x and every check in d.a must hold; otherwise the broadcast goes to the branch at the
        // end.
        if (a.x && d.access$5500(a, a.j)) {
            // Only state 2, set by d.e(), reacts; in other states these broadcasts are dropped.
            if (a.p == 2) {
                String action = intent.getAction();
                if (e.z[2].equals(action)) {
                    // Any queued message 5 is replaced: if d.o was 5000 ms ago the new one follows
                    // in 4000 ms, if it was 2000 ms ago it is sent at once.
                    a.l.removeMessages(5);
                    if (System.currentTimeMillis() - a.o > 4000L) {
                        a.l.sendEmptyMessageDelayed(5, 4000L);
                    } else {
                        a.l.sendEmptyMessage(5);
                    }
                } else if (a.r) {
                    String currentAction = intent.getAction();
                    // A missing z[1] extra reads as 4, which matches neither 2 here nor 3 below.
                    if (e.z[0].equals(currentAction) && intent.getIntExtra(e.z[1], 4) == 2) {
                        a.d = true;
                        // Sets d's flag d and clears m, which lets handler f act on message 10
                        // again.
                        d.access$5600(a, false);
                        ae.b();
                    }
                }
            }
        } else if (intent.getIntExtra(e.z[1], 4) == 3) {
            WifiManager manager = a.s.b();
            // With no WifiManager, started stays false and nothing happens; otherwise startScan's
            // return value decides.
            if (manager != null ? manager.startScan() : started) {
                // Any exception from reading results, unregistering n (for example when it is not
                // registered) or d() is printed and swallowed.
                try {
                    a.A = a.s.c();
                    a.j.unregisterReceiver(a.n);
                    if (!a.x) {
                        a.d();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
