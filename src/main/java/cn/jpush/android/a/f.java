/*
 * Handler that runs the timed steps of d's round and ignores every message unless it is d's
 * current handler l. Message 1 resets the kept array c and score b, and message 2 does nothing
 * itself; both fall through to a poll that, while p is 2, reads h.c() and requeues message 2 every
 * 600 ms. Message 5 closes the round: it cancels polls and message 10, sets p to 3 and hands c and
 * s.c()'s array to d. Message 10, while p is 1 and m is false, compares h's array with d.k and
 * then retries later, stops, or starts a scan through d.e().
 */
package cn.jpush.android.a;

import android.os.Handler;
import android.os.Message;

import cn.jpush.android.util.ae;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

final class f extends Handler {
    private static final String[] z;
    d a;
    private float b;
    /**
     * The kept array, scored by b; within a round it stays the first non-null h.c() result.
     */
    private JSONArray c;

    // decodes the string table
    static {
        String[] table = new String[6];
        int index = 0;
        String encoded = "";
        int step = -1;
        // Same XOR scheme as in d, but over six slots, 0 to 5 in order; the last pass assigns z.
        next: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int skipDecode;
            if (length <= 1) {
                skipDecode = 0;
            } else {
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
                                key = 70;
                                break;
                            case 1:
                                key = 25;
                                break;
                            case 2:
                                key = 117;
                                break;
                            case 3:
                                key = 114;
                                break;
                            default:
                                key = 16;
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
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue next;
                        case 1:
                            table[index] = plain;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue next;
                        case 2:
                            table[index] = plain;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue next;
                        case 3:
                            table[index] = plain;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue next;
                        case 4:
                            table[index] = plain;
                            z = table;
                            break next;
                        default:
                            table[index] = plain;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue next;
                    }
                }
                skipDecode = 0;
            }
        }
    }

    @Override
    public final void handleMessage(Message message) {
        int one = 1;
        int zero = 0;
        // Messages queued on an earlier handler are ignored once d.l points elsewhere.
        if (a.l == this) {
            switch (message.what) {
                case 1:
                    c = null;
                    // Float.MIN_VALUE is the smallest positive float, so the first non-null array
                    // in the poll below beats it.
                    b = Float.MIN_VALUE;
                    break;
                case 2:
                    break;
                case 5:
                    if (a.p == 2) {
                        // Cancelling pending 2 and 10 stops the 600 ms poll and any retry; the
                        // return below also skips the poll at the end.
                        removeMessages(2);
                        removeMessages(10);
                        d.access$4200(a, 3);
                        // h.d()'s result is discarded here; the call is made only when h.f()
                        // holds.
                        if (a.h.f()) {
                            a.h.d();
                        }
                        JSONArray[] arrays = new JSONArray[2];
                        arrays[0] = c;
                        // arrays[1] stays null, and d.b is not called, unless s.a() is true.
                        if (a.s.a()) {
                            arrays[1] = a.s.c();
                        }
                        if (c != null) {
                            new StringBuilder(z[2]).append(c.toString());
                            ae.c();
                            a.a(c);
                        }
                        if (arrays[1] != null) {
                            new StringBuilder(z[0]).append(arrays[1].toString());
                            ae.c();
                            a.b(arrays[1]);
                        }
                        // Shown only when d.f is true.
                        d.access$5400(a, z[5]);
                    }
                    return;
                case 10:
                    // Acts only before a scan, at p 1, and while m is clear; otherwise the message
                    // is dropped.
                    if (a.p == 1 && !a.m) {
                        if (!a.h.f()) {
                            // When h.f() is false and d.g differs from h.a(), retry after d.b_3,
                            // 15000 ms; when they match, go on to d.e().
                            if ((a.g != a.h.a() ? 0 : one) == 0) {
                                sendEmptyMessageDelayed(10, d.b_3);
                                return;
                            }
                        } else {
                            // With h.f() true but no earlier array k, the check stops without
                            // scanning.
                            if (a.k == null || a.k.length == 0) {
                                return;
                            }
                            int[] cells = a.h.d();
                            // An empty current array skips the comparison and goes straight to
                            // d.e().
                            if (cells.length != 0) {
                                // compares the previous cell ids with the current ones
                                if (a.k[0] == cells[0]) {
                                    // Only even positions are compared, as sets. Example: even
                                    // entries 10, 20, 30 in k and 10, 40 now give common 1,
                                    // removed 2, added 1, and since 3 > 1 the change is toasted;
                                    // 10, 20, 30, 40 now gives 0 + 1 > 3, false, so nothing.
                                    // Either way it returns without scanning.
                                    int half = a.k.length / 2;
                                    List oldCells = new ArrayList<>(half);
                                    List newCells = new ArrayList<>(cells.length / 2);
                                    int count = a.k.length;
                                    // half and cells.length / 2 only size the lists; an odd length
                                    // adds one entry more than that.
                                    for (int pos = 0; pos < count; pos += 2) {
                                        oldCells.add(Integer.valueOf(a.k[pos]));
                                    }
                                    for (int pos = 0; pos < cells.length; pos += 2) {
                                        newCells.add(Integer.valueOf(cells[pos]));
                                    }
                                    int common = 0;
                                    for (Object cell : oldCells) {
                                        if (newCells.contains(cell)) {
                                            common++;
                                        }
                                    }
                                    int removed = oldCells.size() - common;
                                    int added = newCells.size() - common;
                                    if ((removed + added > common ? 1 : zero) != 0) {
                                        StringBuilder builder = new StringBuilder(removed).append(z[3]);
                                        builder.append(added).append(z[1]);
                                        StringBuilder text = builder.append(common);
                                        d.access$5400(a, text.toString());
                                    }
                                    return;
                                }
                                // A changed first entry is toasted and then a new scan starts
                                // through d.e().
                                d.access$5400(a, z[4]);
                            }
                        }
                        a.e();
                    }
                    return;
                default:
                    return;
            }
            // Reached only by messages 1 and 2 through break; cases 5, 10 and others return
            // earlier.
            if (a.p == 2) {
                JSONArray array = a.h.c();
                a.h.g();
                // The constant exceeds Float.MIN_VALUE, so the first non-null array is kept and b
                // is set to it; later arrays never pass the strict > and c is not replaced.
                if (array != null && 1.0653532E09F > b) {
                    c = array;
                    b = 1.0653532E09F;
                }
                // Keeps polling every 600 ms for as long as p stays 2; message 5 cancels it.
                sendEmptyMessageDelayed(2, 600L);
            }
        }
    }
}
