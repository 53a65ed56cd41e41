/*
 * Cleans a live stream of pen dots one stroke at a time, moving jittery dots onto their neighbours
 * and rewriting their page, type, force and Counter fields in place before handing them on.
 * CheckDot is the entry point: it keeps the stroke in srcDots, and once five dots are buffered it
 * calls judge on each new dot to correct and release the middle of the last five. At a pen-up, or
 * a pen-down that implies one, judgeless handles strokes of five dots or fewer and judgeend the
 * last three; then the buffer restarts. dis, angle and the Mod helpers all work on
 * integer-plus-1/128 coordinates.
 */
package com.midera.tqlpencomm;

import android.util.Log;

import com.midera.tqlpencomm.Dot.DotType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateful stroke filter. srcDots holds the current stroke between calls. The same effectDots list
 * is cleared at the start of every CheckDot call, so a returned list must be consumed before the
 * next call.
 */
public class Check {

    /**
     * Thresholds also use fractions of this value: 0.2 * mindis is 0.1 and 0.5 * mindis is 0.25.
     */
    float mindis = 0.5F;    //最小误差
    /**
     * Dots released by the current call.
     */
    private List<Dot> effectDots = new ArrayList<>();
    /**
     * Dots of the stroke in progress.
     */
    private List<Dot> srcDots = new ArrayList<>();

    /**
     * Filters one incoming dot and returns the dots now ready for output. Dots are changed in
     * place (type, Counter, PageID, coordinates), so callers see the edits on the objects they
     * passed in. Output lags input: after a stroke's first window, each new move releases the dot
     * two positions back, and a pen-up releases the rest.
     */
    public List<Dot> CheckDot(Dot newDot) {
        // Clearing first means the list holds only what this call releases. The judge helpers
        // append to this same object and return it, so reassigning effectDots below keeps the same
        // list.
        effectDots.clear();
        int size = srcDots.size();
        // The first dot of a buffer is only stored and produces no output.
        if (size == 0) {
            // The first dot is not checked for type, so even a lone pen-up is buffered; a move
            // after it is then retyped to a pen-down by the rule below.
            srcDots.add(newDot);
            return effectDots;
        } else if (size > 0) {
            // lastDot is the buffer's tail, the most recent dot that was not dropped; every check
            // in this branch compares the incoming dot against it.
            Dot lastDot = srcDots.get(size - 1);
            // A move right after a pen-up is treated as the start of a new stroke.
            if (lastDot.type == DotType.PEN_UP && newDot.type == DotType.PEN_MOVE) {
                //第二笔起点虚拟为第一笔起点
                newDot.type = DotType.PEN_DOWN;
            }

            // If a pen-down arrives while the last dot is still a move, that last dot becomes the
            // pen-up. The same object is appended a second time, so its earlier list entry changes
            // too. The previous stroke is then flushed as on a pen-up and the buffer restarts.
            if (lastDot.type == DotType.PEN_MOVE && newDot.type == DotType.PEN_DOWN) {
                //上一笔缺少抬笔点时，把上一点补为抬笔点
                lastDot.type = DotType.PEN_UP;
                // The buffer now ends with the same object twice, so the flush can release it
                // twice. For example, with five dots already buffered (judge released three of
                // them), this append makes six, and judgeend releases the last three, two of which
                // are this dot.
                lastDot.Counter++;
                srcDots.add(lastDot);
                // The count includes the appended duplicate of lastDot.
                if (srcDots.size() <= 5)
                    effectDots = judgeless(effectDots, srcDots);
                else
                    effectDots = judgeend(effectDots, srcDots);
                // After this clear the code below reads size as 0 and appends the pen-down without
                // running judge, so it becomes the first dot of a new buffer.
                srcDots.clear();
            }

            // A dot equal to the previous one in every field is dropped. Because lastDot may have
            // just been retyped above, the comparison uses its new type and Counter.
            if (Equals(lastDot, newDot)) {
                // This return always hands back an empty list: the only branch above that fills
                // effectDots also makes lastDot a pen-up while newDot is a pen-down, and Equals
                // compares type, so the two cannot match.
                return effectDots;
            }
        }

        // Re-read the size because the pen-up handling above may have changed the buffer.
        size = srcDots.size();
        // A pen-up ends the stroke whether or not its coordinates are new.
        if (newDot.type == DotType.PEN_UP) {
            Log.i("TAG", "笔画结束");
            // The buffer is never empty here, since the first dot of a buffer always returns early
            // above.
            Dot temp = srcDots.get(size - 1);
            if (!Equals(temp, newDot))
                srcDots.add(newDot);
            // Five or fewer dots means judge never ran, so judgeless flushes all of them. Longer
            // strokes already emitted all but the last three, which judgeend releases.
            if (srcDots.size() <= 5)
                effectDots = judgeless(effectDots, srcDots);
            else
                effectDots = judgeend(effectDots, srcDots);
            // The stroke is finished; the next dot starts a new buffer.
            srcDots.clear();
        } else {
            Log.i("TAG", "笔画正常");
            srcDots.add(newDot);
            // Nothing is emitted until five dots are buffered, because judge needs a full five-dot
            // window.
            if (srcDots.size() >= 5) {
                // From here on judge runs once per incoming dot, always on the last five buffered
                // dots; the buffer keeps growing until the stroke ends.
                effectDots = judge(effectDots, srcDots);
            }
        }
        return effectDots;
    }


    //起笔温和处理
    //字迹温和处理
    private List<Dot> judge(List<Dot> effectDots, List<Dot> srcDots) {
        // Corrects and releases one dot from the five-dot window at the tail of the buffer, and on
        // a stroke's first window also the two dots before it. Every path adds the window's middle
        // dot to effectDots exactly once, either unchanged or moved by a Mod helper, so each call
        // with six or more buffered dots releases one dot.
        int listSize = srcDots.size();

        // With listSize n the window is indices n-5 to n-1 and the judged dot is at n-3. For
        // example, at n 7 the window is indices 2 to 6 and index 4 is judged.
        Dot newDot = srcDots.get(listSize - 3);
        Dot lastDot = srcDots.get(listSize - 4);
        Dot lastlastDot = srcDots.get(listSize - 5);
        Dot nextDot = srcDots.get(listSize - 2);
        Dot nextnextDot = srcDots.get(listSize - 1);

        float dis1, dis2, dis3, dis4;
        // dis1 to dis4 are the four gaps along the window in order; DISTANCE of 4 separates short
        // gaps from long ones throughout this method.
        dis1 = dis(lastlastDot, lastDot);
        dis2 = dis(lastDot, newDot);
        dis3 = dis(newDot, nextDot);
        dis4 = dis(nextDot, nextnextDot);

        float angle12, angle23, angle34;
        // Each angle is the corner at the middle dot of its triple, near 180 on a straight run and
        // near 0 where the pen doubles back. These values are taken once from the original
        // positions, so after a Mod call moves a dot, later tests still use the old numbers, while
        // inline angle and dis calls see the new ones.
        angle12 = angle(lastlastDot, lastDot, newDot);
        angle23 = angle(lastDot, newDot, nextDot);
        angle34 = angle(newDot, nextDot, nextnextDot);

        //计算斜率
        slope(lastlastDot, lastDot);
        slope(lastDot, newDot);
        slope(newDot, nextDot);
        slope(nextDot, nextnextDot);

        // Only the first window of a stroke (exactly five dots) goes through this start-of-stroke
        // smoothing. It is the only place that emits the stroke's first two dots.
        if (listSize == 5) {
            //异常页处理  抖动
            if (lastlastDot.PageID != lastDot.PageID && lastDot.PageID == newDot.PageID) {
                // If the first dot's page differs from the second while the second and third
                // agree, the first takes their page, so pages 7, 8, 8 become 8, 8, 8.
                lastlastDot.PageID = newDot.PageID;
            }

            if (lastlastDot.PageID != lastDot.PageID && lastlastDot.PageID == newDot.PageID) {
                // A second dot whose page differs while the first and third agree takes the
                // first's page, so 7, 8, 7 becomes 7, 7, 7. If the rule above already fired, the
                // first two pages now match and this one does not.
                lastDot.PageID = lastlastDot.PageID;
            }

            //起笔温和处理   单点抖动
            if ((dis1 > DISTANCE * 2) & (((dis2 < DISTANCE * 2) & (angle12 < 120.0f)) | (dis1 > 20.0f * dis2))) {
                // With DISTANCE 4 the test reads: first gap over 8, and either a second gap under
                // 8 with a corner under 120 degrees, or a first gap more than 20 times the second.
                // The first dot is then pulled to just before the second. For example, gaps 10 and
                // 0.4 pass both ways.
                lastlastDot = firstDotMod(lastlastDot, lastDot, newDot);
            }

            //抖动
            if (dis1 > DISTANCE) {
                // Here the first gap exceeds 4. A second gap over 8 with a corner under 60 moves
                // the second dot onto the third. Otherwise, if the third gap is long too and the
                // first dot makes a corner under 60 through the second or middle dot towards the
                // fourth, both the middle and second dots are moved onto the fourth.
                if ((dis2 > DISTANCE * 2) & (angle12 < 60.0f)) {
                    lastDot = firstDotMod(lastDot, newDot, nextDot);
                } else if ((dis3 > DISTANCE) & ((angle(lastlastDot, lastDot, nextDot) < 60.0f) |
                        (angle(lastlastDot, newDot, nextDot) < 60.0f))) {
                    newDot = firstDotMod(newDot, nextDot, nextnextDot);
                    lastDot = firstDotMod(lastDot, nextDot, nextnextDot);
                }
            } else if ((dis2 > DISTANCE * 2) & (dis3 < DISTANCE * 2) & ((angle12 < 120.0f) |
                    ((dis2 > 5.0f * dis1) & (dis2 > 5.0f * dis3)))) {
                //抖动 直线分散
                lastDot = firstDotMod(lastDot, newDot, nextDot);
                // This reads lastDot after the move above, so both early dots end up stacked just
                // before the middle dot. With the middle dot at 10.5, the second lands at 10 plus
                // 62/128 and the first at 10 plus 60/128.
                lastlastDot = firstDotMod(lastlastDot, lastDot, newDot);
            }

            //左右极点小抖动，外凸
            if ((dis1 > DISTANCE) & (dis2 > DISTANCE) & (angle12 < 120.0f) & (angle(lastlastDot, newDot, nextDot) > 150.0f)) {
                lastDot = firstDotMod(lastlastDot, lastDot, newDot);
            }

            //关键点抖动。中间点抖动
            if ((dis1 > mindis) & (dis2 > mindis) & (dis3 > mindis) & (angle34 < 150.0f) & (angle(lastlastDot, lastDot, nextDot) < 60.0f) & (angle(lastlastDot, newDot, nextDot) < 60.0f) & (angle(lastlastDot, lastDot, nextnextDot) < 60.0f) & (angle(lastlastDot, newDot, nextnextDot) < 60.0f)) {
                // All three gaps must exceed mindis, plus several sharp corners from the first
                // dot. The middle dot is moved onto the fourth first, then the second dot onto the
                // moved middle dot, so swapping these two calls would change where the second dot
                // lands.
                newDot = firstDotMod(newDot, nextDot, nextnextDot);
                lastDot = firstDotMod(lastDot, newDot, nextDot);
            }

            //小抖动  单点
            if ((dis1 > 0.4) & (dis1 < DISTANCE) & (dis2 > 0.2) & (dis2 < DISTANCE)) {
                // Inside this block the first gap is between 0.4 and 4 and the second between 0.2
                // and 4. The four tests are independent and may all move lastDot, but each sets it
                // just before newDot, which none of them moves, so repeats land on the same spot.
                if ((angle12 < 135.0f) & (angle12 > 90.0f) & (angle23 < 150.0f) & (angle34 < 150.0f) & (angle(lastlastDot, newDot, nextDot) > 150.0f)) {
                    lastDot = firstDotMod(lastDot, newDot, nextDot);
                }
                if ((angle12 > 30.0f) & (angle12 < 90.0f) & (angle(lastlastDot, newDot, nextDot) > 150.0f) & (angle23 < 120.0f)) {
                    lastDot = firstDotMod(lastDot, newDot, nextDot);
                }

                if (dis1 < 1.0f & dis2 < 1.0f & (angle12 > 30.0f) & (angle12 < 60.0f)) {
                    lastDot = firstDotMod(lastDot, newDot, nextDot);
                }

                // A first-to-middle distance under 1 with a corner under 30 at the second dot
                // means the second dot sticks out and comes straight back.
                if ((angle12 < 30.0f) & (dis(lastlastDot, newDot) < 1.0f) & (angle(lastlastDot, newDot, nextDot) < 120.0f) & (angle23 < 150.0f)) {
                    lastDot = firstDotMod(lastDot, newDot, nextDot);
                }

            }

            //倒勾处理
            if (((((dis1 > (10.0f * dis2)) & (dis2 > 0.015)) | (((angle12 < 120.0f) & ((dis1 > 4.0f * dis2) | (angle23 > 150.0f)))))) & (dis1 > 0.05) & (dis2 > 0.05)) {
                // Grouped, the test is (first gap over 10 times the second and second over 0.015)
                // or (corner under 120 and either a first gap over 4 times the second or a
                // near-straight next corner), with both gaps over 0.05. For example, gaps 2 and
                // 0.1 pass the first group.
                lastlastDot = firstDotMod(lastlastDot, lastDot, newDot);
            }

            //起笔横线
            if ((dis1 > 0.2 * mindis) & (dis2 > 0.5 * mindis) & (dis1 < 1.0f) & (dis2 < 1.0f) & (dis3 < 1.0f) & (angle12 < 90.0f) & (angle23 > 150.0f) & (angle(lastlastDot, newDot, nextDot) < 120.0f)) {
                // Needs short gaps, all under 1, with a sharp corner at the second dot and a
                // near-straight one at the middle dot; the first dot is then pulled onto the
                // second.
                lastlastDot = firstDotMod(lastlastDot, lastDot, newDot);
            }

            // Adding at an index and then removing the next index replaces that entry in place,
            // like set. For example, with listSize 5, add(0, d) shifts the old first dot to index
            // 1 and remove(1) drops it, so the list stays at 5 entries.
            srcDots.add(listSize - 5, lastlastDot);
            srcDots.remove(listSize + 1 - 5);

            // The Mod helpers change dots in place and return them, so these writes usually put
            // back the object already stored at that index.
            srcDots.add(listSize - 4, lastDot);
            srcDots.remove(listSize + 1 - 4);

            // effectDots keeps references, so later edits to these objects still show in the
            // returned list.
            effectDots.add(lastlastDot);
            // These two are released only here and before the middle dot, so the first window
            // emits three dots in stroke order.
            effectDots.add(lastDot);
        }

        // 根据周围点的PageID调整 newDot 的PageID
        if (lastDot.PageID != nextDot.PageID || newDot.PageID != lastDot.PageID && newDot.PageID != nextDot.PageID) {
            // && binds tighter than ||, so newDot takes the first dot's page when the second and
            // fourth dots disagree, or when newDot differs from both. For example, pages 5, 5, 6,
            // 5, 5 become all 5.
            newDot.PageID = lastlastDot.PageID;
        }
        if (lastDot.PageID == newDot.PageID && newDot.PageID == nextDot.PageID && (lastlastDot.PageID != newDot.PageID || nextnextDot.PageID != newDot.PageID)) {
            // When the middle three dots share a page, both end dots take it, so 4, 5, 5, 5, 6
            // becomes all 5.
            lastlastDot.PageID = newDot.PageID;
            nextnextDot.PageID = newDot.PageID;
        }

        if (lastlastDot.PageID == newDot.PageID && newDot.PageID == lastDot.PageID && (nextnextDot.PageID != newDot.PageID || nextDot.PageID != newDot.PageID)) {
            // When the first three share a page, the last two take it, so 5, 5, 5, 6, 6 becomes
            // all 5.
            nextDot.PageID = newDot.PageID;
            nextnextDot.PageID = newDot.PageID;
        }

        if (lastlastDot.PageID == newDot.PageID && newDot.PageID == lastDot.PageID && (lastDot.PageID != newDot.PageID || lastlastDot.PageID != newDot.PageID)) {
            lastDot.PageID = newDot.PageID;
            lastlastDot.PageID = newDot.PageID;
        }

        //过直线无新页
        if (((angle12 > 160.0f) & (angle23 > 160.0f) & (angle34 > 160.0f)) | ((dis1 < 0.016) & (dis2 > 120.0f))) {
            // Either three corners all over 160, or a first gap under 0.016 followed by a second
            // over 120, lets the middle dot through unchanged.
            srcDots.add(listSize - 3, newDot);
            srcDots.remove(listSize + 1 - 3);

            effectDots.add(newDot);
        }
        //页尾根据笔力 划线连接有新页
        else if ((dis2 < 2.0f) & (dis3 > 8.0f) & (dis4 < 2.0f)) {
            // A short gap, a jump of more than 8, then another short gap is split into two marks:
            // the middle dot becomes a zero-force pen-up and the next dot a pen-down. Only these
            // fields change; the buffer is not flushed, and the next call judges nextDot as its
            // middle dot, now typed as a pen-down.
            newDot.force = 0;
            newDot.type = DotType.PEN_UP;
            nextDot.type = DotType.PEN_DOWN;

            srcDots.add(listSize - 3, newDot);
            srcDots.remove(listSize + 1 - 3);

            srcDots.add(listSize - 2, nextDot);
            srcDots.remove(listSize + 1 - 2);

            effectDots.add(newDot);
        } else {
            // Jump-point test: both gaps around newDot are under DISTANCE but not negligible. With
            // & before |, this reads (dis2 > 0.1 and dis3 > 0.1) or (dis2 > 1 and dis3 > 0.02) or
            // (dis3 > 1 and dis2 > 0.02).
            if ((dis1 > 0.016) & (dis2 < DISTANCE) & (dis3 < DISTANCE) & ((dis2 > 0.2 * mindis) & (dis3 > 0.2 * mindis) | (dis2 > 1.0f) & (dis3 > 0.02) | (dis3 > 1.0f) & (dis2 > 0.02))) {//无笔力跳点
                // Every branch in this block returns early, so the later jitter checks run only
                // when none of them matched.
                if ((angle23 < 30.0f) & ((angle12 > 150.0f) | (angle34 > 150.0f)) & ((angle(lastlastDot, lastDot, nextnextDot) < 60.0f) | (angle(lastlastDot, nextDot, nextnextDot) < 60.0f))) {
                    // A near reversal at the middle dot, under 30 degrees, with a straight
                    // neighbour and a sharp corner through the outer dots, keeps the dot where it
                    // is.
                    srcDots.add(listSize - 3, newDot);
                    srcDots.remove(listSize + 1 - 3);

                    effectDots.add(newDot);
                    return effectDots;
                } else if ((angle23 < 30.0f) & ((angle12 < 120.0f) | (angle34 < 120.0f))) {
                    // A near reversal with a sharp corner on either side instead pulls the middle
                    // dot to just past lastDot, which removes the spike.
                    newDot = lastDotMod(lastlastDot, lastDot, newDot);

                    srcDots.add(listSize - 3, newDot);
                    srcDots.remove(listSize + 1 - 3);

                    effectDots.add(newDot);
                    return effectDots;
                } else if ((angle34 > angle23) & (angle23 > 30.0f) & (angle23 < 60.0f) & ((angle12 < 120.0f) | ((angle34 < 120.0f) | ((angle12 < 150.0f) & (angle34 < 150.0f) & ((angle(lastlastDot, lastDot, nextDot) > 135.0f) | (angle(lastlastDot, lastDot, nextnextDot) > 135.0f) | (angle(lastlastDot, nextDot, nextnextDot) > 135.0f) | (angle(lastDot, nextDot, nextnextDot) > 135.0f)))))) {
                    // Corners between 30 and 60 that are sharper than the next corner are pulled
                    // in as well, if a neighbouring corner is under 120 or the outer dots line up
                    // at over 135 degrees.
                    newDot = lastDotMod(lastlastDot, lastDot, newDot);

                    srcDots.add(listSize - 3, newDot);
                    srcDots.remove(listSize + 1 - 3);

                    effectDots.add(newDot);
                    return effectDots;
                } else
                {
                    //无笔力跳点 校正
                    //无笔力跳点尖刺 校正
                    if (angle34 > 75.0f & (angle23 < angle34 | angle23 < angle12)) {
                        // The spike checks below are tried in order and only the first match acts.
                        // Since | binds tighter than &&, each |-group is one operand: a middle
                        // corner of 90 to 120 with a straight neighbour and a sharp corner through
                        // the outer dots is kept as is.
                        if (angle23 > 90.0f && angle23 < 120.0f && (angle12 > 150.0f | angle34 > 150.0f) && (angle(lastlastDot, lastDot, nextnextDot) < 90.0f | angle(lastDot, nextDot, nextnextDot) < 90.0f)) {
                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (angle23 > 90.0 && angle23 < 120.0 & (angle12 < 150.0 | angle34 < 150.0) && (
                                angle(lastlastDot, lastDot, nextDot) > 150.0 | angle(lastlastDot, lastDot, nextnextDot) > 150.0 | angle(
                                        lastlastDot, nextDot, nextnextDot) > 150.0 | angle(lastDot, nextDot, nextnextDot) > 150.0))
                        {
                            // Same corner band, but with a bent neighbour and outer dots that line
                            // up over 150, the middle dot is pulled onto lastDot.
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);
                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (angle23 > 120.0 && angle23 < 150.0 && angle12 < 150.0 && angle34 < 150.0 && angle(
                                lastlastDot, lastDot, nextDot) > 150.0 && angle(lastDot, nextDot, nextnextDot) > 150.0 && angle(
                                lastlastDot, lastDot, nextnextDot) > 150.0 && angle(lastlastDot, nextDot, nextnextDot) > 150.0)
                        {
                            // A middle corner of 120 to 150 with both neighbours bent while every
                            // outer triple is nearly straight.
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);

                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (angle23 > 60.0f && angle23 < 120.0f && angle34 > 90.0f && (angle12 < 150.0f | angle34 < 150.0f) && (
                                angle(lastlastDot, lastDot, nextDot) > 150.0f | angle(lastlastDot, lastDot, nextnextDot) > 150.0f | angle(
                                        lastlastDot, nextDot, nextnextDot) > 150.0f | angle(lastDot, nextDot, nextnextDot) > 150.0f))
                        {
                            // Any corner of 90 to 120 that passes this test also passed the branch
                            // two steps above, which wins, so this one only acts for corners above
                            // 60 and up to 90.
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);

                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (angle23 < 120.0f && angle23 > 60.0f && angle12 > 150.0f && angle34 > 150.0f && (
                                angle(lastlastDot, lastDot, nextDot) > 160.0f | angle(lastDot, nextDot, nextnextDot) > 160.0f))
                        {
                            // Both neighbour corners straight, over 150, and one outer triple over
                            // 160.
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);
                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (angle23 < 90.0f && (angle12 > 150.0f | angle34 > 150.0f) && (
                                angle(lastlastDot, lastDot, nextDot) > 120.0f | angle(lastDot, nextDot, nextnextDot) > 120.0f))
                        {
                            // A corner under 90 beside a straight neighbour, with an outer triple
                            // over 120.
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);

                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (angle23 < 150.0f && angle12 > 150.0f && angle34 > 150.0f && angle(lastlastDot, lastDot, nextDot) > 160.0f && angle(lastlastDot, lastDot, nextnextDot) > 160.0f && angle(lastlastDot, nextDot, nextnextDot) > 160.0f && angle(lastDot, nextDot, nextnextDot) > 160.0f)
                        {
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);
                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (angle23 < 150.0f && (angle12 > 150.0f | angle34 > 150.0f) && (
                                angle(lastlastDot, lastDot, nextDot) > 150.0f & angle(lastlastDot, lastDot, nextnextDot) > 150.0f & angle(
                                        lastlastDot, nextDot, nextnextDot) > 150.0f & angle(lastDot, nextDot, nextnextDot) > 150.0f))
                        {
                            // Inside this group & joins all four outer triples, so each must
                            // exceed 150.
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);

                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (angle23 > 150.0f && angle23 < 160.0f && angle12 > 160.0f && angle34 > 150.0f && (
                                angle(lastlastDot, lastDot, nextDot) > 160.0f & angle(lastlastDot, lastDot, nextnextDot) > 160.0f | angle(
                                        lastlastDot, nextDot, nextnextDot) > 160.0f & angle(lastDot, nextDot, nextnextDot) > 160.0f))
                        {
                            // Inside the last group & binds before |, so it needs either both
                            // triples cornered at lastDot or both cornered at nextDot to exceed
                            // 160.
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);

                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (angle23 < 150.0f && angle(lastlastDot, lastDot, nextDot) > 170.0f || angle(lastDot, nextDot, nextnextDot) > 170.0f)
                        {
                            // Because && binds before ||, this reads (angle23 under 150 and the
                            // triple at lastDot over 170) or a triple at nextDot over 170 alone;
                            // the second part matches with no limit on angle23.
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);

                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        } else if (dis2 > 0.5 && dis3 > 0.5 && angle23 > 120.0f && angle23 < 160.0f && (
                                angle12 < 150.0f | angle34 < 150.0f) && (
                                angle(lastlastDot, lastDot, nextDot) > 160.0f & angle(lastlastDot, lastDot, nextnextDot) > 160.0f | angle(
                                        lastlastDot, nextDot, nextnextDot) > 160.0f & angle(lastDot, nextDot, nextnextDot) > 160.0f))
                        {
                            // Requires both gaps around the middle dot over 0.5 and the same
                            // either-pair grouping of 160-degree triples as two branches above.
                            newDot = lastDotMod(lastlastDot, lastDot, newDot);

                            srcDots.add(listSize - 3, newDot);
                            srcDots.remove(listSize + 1 - 3);

                            effectDots.add(newDot);
                            return effectDots;
                        }
                    }
                }
            }
            //抖动，跳点，左右无笔力点
            if ((dis2 > DISTANCE) & (dis3 > DISTANCE) & (angle23 > 60.0f) & (angle23 < 120.0f) & ((angle(lastlastDot, lastDot, nextDot) > 150.0f) | (angle(lastlastDot, lastDot, nextnextDot) < 150.0f) | (angle(lastlastDot, nextDot, nextnextDot) > 150.0f) | (angle(lastDot, nextDot, nextnextDot) > 150.0f))) {
                // Reached when the jump test failed or none of its branches matched. Two long gaps
                // around a corner of 60 to 120 degrees pull the middle dot onto lastDot.
                newDot = lastDotMod(lastlastDot, lastDot, newDot);

                srcDots.add(listSize - 3, newDot);
                srcDots.remove(listSize + 1 - 3);

                effectDots.add(newDot);
            } else if ((dis2 > DISTANCE) & (dis3 > DISTANCE) & (angle23 < 60.0f) & (dis1 < 1) & dis2 < 1) {
                newDot = lastDotMod(lastlastDot, lastDot, newDot);

                srcDots.add(listSize - 3, newDot);
                srcDots.remove(listSize + 1 - 3);

                effectDots.add(newDot);
            } else if ((dis2 > DISTANCE) & (dis2 < 1) &
                    (dis3 > DISTANCE) &
                    (angle(lastlastDot, lastDot, nextnextDot) > 120.0f)) {
                //线段小
                newDot = lastDotMod(lastlastDot, lastDot, newDot);
                nextDot = lastDotMod(lastDot, newDot, nextDot);

                srcDots.add(listSize - 3, newDot);
                srcDots.remove(listSize + 1 - 3);

                srcDots.add(listSize - 2, newDot);
                srcDots.remove(listSize + 1 - 2);

                effectDots.add(newDot);
            }
            //线段抖动处理
            else if (((dis2 > DISTANCE) | (dis3 > DISTANCE)) &
                    (angle23 < 90.0f) &
                    (((angle(lastlastDot, lastDot, nextDot) > 150.0f) | (angle(lastlastDot, lastDot, nextnextDot) < 150.0f) | (angle(lastlastDot, nextDot, nextnextDot) > 150.0f) | (angle(lastDot, nextDot, nextnextDot) > 150.0f))))
            {
                // Either gap long, a corner under 90, and the same outer-triple test as the first
                // branch of this chain.
                newDot = lastDotMod(lastlastDot, lastDot, newDot);

                srcDots.add(listSize - 3, newDot);
                srcDots.remove(listSize + 1 - 3);

                effectDots.add(newDot);
            } else {
                // No rule matched, so the middle dot is released unchanged.
                effectDots.add(newDot);
            }
        }

        return effectDots;
    }

    //点少线处理
    private List<Dot> judgeless(List<Dot> effectDots, List<Dot> srcDots) {
        // Releases a whole stroke of one to five dots in a single call, with corrections chosen by
        // the dot count; judge never ran on these dots. Each branch reads the dots by position,
        // adjusts them in place, rebuilds srcDots from the same objects and appends them in order
        // to effectDots. Any other size, zero included, adds nothing.
        int size = srcDots.size();

        if (size == 1) {
            // A single dot passes through unchanged.
            effectDots.add(srcDots.get(0));
        } else if (size == 2) {
            Dot P1 = srcDots.get(0);
            Dot P2 = srcDots.get(1);
            // A second dot more than 4 units from the first is collapsed onto it, with each
            // fraction raised by 1/128.
            if (dis(srcDots.get(0), srcDots.get(1)) > 4.0f)//尺寸相关
            {
                // fx is not wrapped, so P1.fx 127 gives P2.fx 128, which the helpers read as one
                // whole unit further along.
                P2.x = P1.x;
                P2.fx = P1.fx + 1;
                P2.y = P1.y;
                P2.fy = P1.fy + 1;
            }
            // Re-adding the same objects leaves srcDots in its old order; CheckDot clears it right
            // after this returns.
            srcDots.clear();
            srcDots.add(P1);
            srcDots.add(P2);
            effectDots.add(P1);
            effectDots.add(P2);
        } else if (size == 3) {
            Dot p1 = srcDots.get(0);
            Dot p2 = srcDots.get(1);
            Dot p3 = srcDots.get(2);

            float dis1, dis2;
            // Both gaps and the corner at p2 are measured once, before any dot moves.
            dis1 = dis(p1, p2);
            dis2 = dis(p2, p3);
            slope(p1, p2);
            slope(p2, p3);
            float angle123;
            angle123 = angle(p1, p2, p3);

            //关键点抖动
            if (dis1 > DISTANCE) {
                // The first gap is long. With a short second gap, a sharp corner and a first gap
                // over five times the second, p1 is pulled onto p2; with both gaps long, p2 goes
                // midway between p1 and p3 when the corner is under 120 and the gaps differ by
                // less than 1, or when it is under 30.
                if (dis2 < DISTANCE) {
                    if (angle123 < 120.0f & (dis1 > 5.0f * dis2)) {
                        p1 = firstDotMod(p1, p2, p3);
                    }
                } else {
                    if ((((angle123 < 120.0f) & (Math.abs(dis1 - dis2) < 1.0f)) | (angle123 < 30.0f))) {
                        p2 = middleDotMod(p1, p2, p3);
                    }
                }
            } else {
                if (dis2 > DISTANCE) {
                    // The first gap is short and the second long: p3 is pulled onto p2 when the
                    // corner is under 150 and the second gap is over five times the first, or when
                    // a first gap under 1 is dwarfed tenfold.
                    if (((angle123 < 150.0f & (dis2 > 5.0f * dis1)) | ((dis1 < 1.0f & (dis2 > 10.0f * dis1))))) {
                        p3 = lastDotMod(p1, p2, p3);
                    }
                } else {
                    if (angle123 < 120.0f & dis1 > 10.0f * dis2)
                        p1 = firstDotMod(p1, p2, p3);
                    // Both gaps short: a gap over ten times the other pulls the far dot in. For
                    // example, gaps 0.2 and 3 with a 100 degree corner pass here and p3 is pulled
                    // onto p2.
                    if (angle123 < 120.0f & (dis2 > 10.0f * dis1))
                        p3 = lastDotMod(p1, p2, p3);
                }
            }

            // These two run regardless of the branches above and use the first measurements: a
            // corner under 90 with one gap over five times a short other gap, under 1, pulls the
            // dot at the end of the short gap onto p2.
            if (dis1 > 5.0f * dis2 & angle123 < 90.0f & dis2 < 1.0f)
                p3 = lastDotMod(p1, p2, p3);
            if (dis2 > 5.0f * dis1 & angle123 < 90.0f & dis1 < 1.0f)
                p1 = firstDotMod(p1, p2, p3);

            srcDots.clear();
            srcDots.add(p1);
            srcDots.add(p2);
            srcDots.add(p3);
            effectDots.add(p1);
            effectDots.add(p2);
            effectDots.add(p3);
        } else if (size == 4) {
            Dot p1 = srcDots.get(0);
            Dot p2 = srcDots.get(1);
            Dot p3 = srcDots.get(2);
            Dot p4 = srcDots.get(3);

            float dis12, dis23, dis34;
            dis12 = dis(p1, p2);
            dis23 = dis(p2, p3);
            dis34 = dis(p3, p4);
            float angle123, angle234;
            angle123 = angle(p1, p2, p3);
            angle234 = angle(p2, p3, p4);

            //关键点抖动
            if (dis12 < DISTANCE) {
                if (dis23 > DISTANCE) {
                    if (dis34 < DISTANCE) {
                        // Grouped, this is a corner under 150 at p2, or a middle gap over ten
                        // times each outer gap.
                        if ((angle123 < 150.0f | (dis23 > 10.0f * dis12) & (dis23 > 10.0f * dis34))) {
                            // The middle dot becomes a zero-force pen-up while staying in the
                            // stroke, which splits its output in two.
                            p2.force = 0;
                            p2.type = DotType.PEN_UP;
                        }
                    } else {
                        if (angle234 < 80.0f) {
                            // Short, long, long: a turn under 80 at p3 puts it midway between p2
                            // and p4.
                            p3 = middleDotMod(p2, p3, p4);
                        }
                    }
                } else {
                    if (dis34 > DISTANCE & angle234 < 150.0f) {
                        // Short, short, long: the long last gap with a corner under 150 at p3
                        // pulls p4 onto p3.
                        p4 = lastDotMod(p2, p3, p4);
                    }
                }
            } else {
                if (dis23 < DISTANCE) {
                    if (dis34 < DISTANCE & angle123 < 150.0f) {
                        // Long first gap then two short ones: p1 is pulled onto p2 when p2's
                        // corner is under 150.
                        p1 = firstDotMod(p1, p2, p3);
                    }
                } else {
                    if (dis34 < DISTANCE) {
                        if (angle123 < 120.0f) {
                            // Long, long, short: p2 is averaged between p1 and p3 at a corner
                            // under 120.
                            p2 = middleDotMod(p1, p2, p3);
                        }
                    } else {
                        if (angle123 < 120.0f) {
                            p2 = middleDotMod(p1, p2, p3);
                        }
                        if (angle234 < 120.0f) {
                            // All long: p3 is averaged after p2 may have moved, so it uses p2's
                            // new position.
                            p3 = middleDotMod(p2, p3, p4);
                        }
                    }
                }
            }

            // Runs after the tree; angle(p1, p3, p4) is measured on the current, possibly moved
            // dots, while angle123 and angle234 are the original values.
            if (angle123 < 120.0f & ((angle(p1, p3, p4) < 120.0f) | (dis12 < 1.0f)) & (angle234 > 150.0f)) {
                p1 = firstDotMod(p1, p2, p3);
            }
            // Three gaps under 1 with a straight corner at p2 and one under 90 at p3 pull p4 back
            // onto p3.
            if (dis12 < 1 & dis23 < 1 & dis34 < 1 & angle123 > 150.0f & angle234 < 90.0f) {
                p4 = lastDotMod(p2, p3, p4);
            }

            srcDots.clear();
            srcDots.add(p1);
            srcDots.add(p2);
            srcDots.add(p3);
            srcDots.add(p4);
            effectDots.add(p1);
            effectDots.add(p2);
            effectDots.add(p3);
            effectDots.add(p4);
        } else if (size == 5) {
            Dot p1 = srcDots.get(0);
            Dot p2 = srcDots.get(1);
            Dot p3 = srcDots.get(2);
            Dot p4 = srcDots.get(3);
            Dot p5 = srcDots.get(4);

            float dis12, dis23, dis34, dis45;        //距离
            // The four gaps and three corners are taken from the positions before any correction.
            dis12 = dis(p1, p2);
            dis23 = dis(p2, p3);
            dis34 = dis(p3, p4);
            dis45 = dis(p4, p5);

            float angle123, angle234, angle345;        //夹角
            angle123 = angle(p1, p2, p3);
            angle234 = angle(p2, p3, p4);
            angle345 = angle(p3, p4, p5);

            //计算斜率
            slope(p1, p2);
            slope(p2, p3);
            slope(p3, p4);
            slope(p4, p5);

            //关键点抖动处理
            if (dis12 < DISTANCE)
            {
                // The tree below classes the stroke by which of its gaps exceed DISTANCE, from
                // left to right.
                if (dis23 < DISTANCE)
                {
                    if (dis34 < DISTANCE)
                    {
                        if (dis45 < DISTANCE)                                        //低抖动 日常笔记
                        {
                            if (angle123 < 120.0f)
                            {
                                // p1, p3 and p4 lining up over 120 marks p2 as the outlier, so it
                                // is pulled next to p3. The test after this recomputes the corner
                                // at p2 rather than using angle123, so it sees p2 after this move.
                                if (angle(p1, p3, p4) > 120.0f)
                                    p2 = firstDotMod(p2, p3, p4);

                                // ANGLE is 140 degrees.
                                if (angle234 > ANGLE & angle(p1, p2, p3) < 120.0f)
                                    p1 = firstDotMod(p1, p2, p3);
                            }
                            // p4 is pulled onto p3 when its corner is under 120 and either p2, p3
                            // and p5 line up or p2's corner is under 150.
                            if (angle345 < 120.0f & (angle(p2, p3, p5) > 150.0f | angle123 < 150.0f))
                                p4 = lastDotMod(p2, p3, p4);
                            // A turn under 60 at p3 moves it midway between p2 and p4.
                            if (angle234 < 60.0f)
                                p3 = middleDotMod(p2, p3, p4);

                            // && and || split this into a p3 corner under 120 with p1, p2, p4 and
                            // p1, p2, p5 both nearly straight, or p1, p4, p5 and p2, p4, p5 both
                            // nearly straight. Either way p3 is pulled onto p2.
                            if ((angle234 < 120.0f) &
                                    angle(p1, p2, p4) > 150.0f & angle(p1, p2, p5) > 150.0f
                                    || (angle(p1, p4, p5) > 150.0f & angle(p2, p4, p5) > 150.0f))
                                p3 = lastDotMod(p1, p2, p3);
                        }
                        else                                                        //尾段长线
                        {
                            // Long final gap: a bent corner at p4 pulls p5 onto p4, and a sharp p2
                            // is moved next to p3.
                            if (angle345 < 150.0f)
                                p5 = lastDotMod(p3, p4, p5);
                            if (angle123 < 120.0f)
                                p2 = firstDotMod(p2, p3, p4);
                            // The corner p3 is replaced by the crossing point of lines p1p2 and
                            // p4p5.
                            if (angle234 < 120.0f)
                            {//取两段直线交点
                                // For example, p1 (0, 0), p2 (1, 1), p4 (0, 2) and p5 (2, 0) cross
                                // at (1, 1), so p3 becomes x 1, fx 0, y 1, fy 0.
                                float xx = computeCrossingDotX(p1, p2, p4, p5);
                                float yy = computeCrossingDotY(p1, p2, p4, p5);
                                // The (int) cast turns NaN into 0 and clamps infinities to the int
                                // range. The fraction is then the remainder times 128; for
                                // example, yy 7.3 gives y 7 and fy 38.
                                p3.y = (int) yy;
                                p3.fy = (int) ((yy - p3.y) * 128.0f);
                                p3.x = (int) xx;
                                p3.fx = (int) ((xx - p3.x) * 128.0f);
                            }
                        }
                    }
                    else if (dis45 > DISTANCE)                                        //尾段d长线
                    {
                        // Short, short, long middle-to-last: a sharp turn at p4 averages it, and a
                        // sharp p2 is moved next to p3.
                        if (angle345 < 80.0f)
                            p4 = middleDotMod(p3, p4, p5);
                        if (angle123 < 120.0f)
                            p2 = firstDotMod(p2, p3, p4);
                    }
                }
                else if (dis34 < DISTANCE)                                            //中间短线
                {
                    if (dis45 > DISTANCE)                                            //尾段d长线
                    {
                        // A long last gap after a short one pulls p5 onto p4 when p4's corner is
                        // under 150; with both short, a corner under 120 pulls p4 onto p3.
                        if (angle345 < 150.0f)
                            p5 = lastDotMod(p3, p4, p5);
                    }
                    else if (angle345 < 120.0f)                                    //尾段d短线
                    {
                        p4 = lastDotMod(p2, p3, p4);
                    }
                }
                else if (dis45 < DISTANCE)                                            //尾段d短线
                {
                    // Long middle gap then short last gap: a turn under 80 at p3 averages it
                    // between p2 and p4.
                    if (angle234 < 80.0f)
                        p3 = middleDotMod(p2, p3, p4);
                }
                else                                                                //尾段d长线
                {
                    if (angle234 < 80.0f)
                    {//取两段直线交点
                        // A sharp p3 between two long gaps is replaced by the crossing point; p5
                        // is then tested with the corner at p4 measured after that move.
                        float xx = computeCrossingDotX(p1, p2, p4, p5);
                        float yy = computeCrossingDotY(p1, p2, p4, p5);
                        p3.y = (int) yy;
                        p3.fy = (int) ((yy - p3.y) * 128.0f);
                        p3.x = (int) xx;
                        p3.fx = (int) ((xx - p3.x) * 128.0f);
                    }
                    if (angle(p3, p4, p5) < 150.0f)
                        p5 = lastDotMod(p3, p4, p5);
                }
            }
            else if (dis23 < DISTANCE)                                                //开笔长线
            {
                // Long first gap, short second: precedence groups this as (p2 bent and p3
                // straight) or a first gap over ten times the second.
                if ((angle123 < 150.0f & angle234 > 150.0f) | dis12 > 10.0f
                        * dis23)
                    p1 = firstDotMod(p1, p2, p3);

                if (dis34 < DISTANCE)
                {
                    if (dis45 < DISTANCE)
                    {
                        if (angle234 < 120.0f)
                        {//取两段直线交点
                            // Lines p1p2 and p4p5 again; p1 may have moved just above, which
                            // shifts line p1p2 and so the crossing point.
                            float xx = computeCrossingDotX(p1, p2, p4, p5);
                            float yy = computeCrossingDotY(p1, p2, p4, p5);
                            p3.y = (int) yy;
                            p3.fy = (int) ((yy - p3.y) * 128.0f);
                            p3.x = (int) xx;
                            p3.fx = (int) ((xx - p3.x) * 128.0f);
                        }
                        if (angle345 < 120.0f)
                            p4 = lastDotMod(p2, p3, p4);
                    }
                    else if (angle345 < 150.0f)
                    {
                        p5 = lastDotMod(p3, p4, p5);
                    }
                }
                else if (dis45 > DISTANCE & angle345 < 80.0f)                    //尾段d长线
                {
                    p4 = middleDotMod(p3, p4, p5);
                }
            }
            else if (dis34 < DISTANCE)                                                //开笔长线，中间短线
            {
                // Long first and second gaps, short third: a turn under 80 at p2 averages it
                // between p1 and p3.
                if (angle123 < 80.0f)
                    p2 = middleDotMod(p1, p2, p3);

                if ((dis45 < DISTANCE))                                            //尾段d短线
                {
                    if (angle345 < 120.0f)
                        p4 = lastDotMod(p2, p3, p4);
                }
                else if (angle345 < 150.0f)                                    //尾段d长线
                {
                    p5 = lastDotMod(p3, p4, p5);
                }
            }


            // Checked after the tree and independent of it; it fires only when all four gaps are
            // long.
            if (dis12 > DISTANCE & dis23 > DISTANCE & dis34 > DISTANCE & dis45 > DISTANCE)        //所有点 用点长线
            {
                // Grouped, p1 is pulled onto p2 when (p2's corner is under 150 or the first gap is
                // over four times the second) and the other two corners are straight.
                if ((((angle123 < 150.0f) | (dis12 > 4.0f * dis23)) & (angle234 > 150.0f) & (angle345 > 150.0f)))
                    p1 = firstDotMod(p1, p2, p3);
                if (angle123 > 150.0f & (angle234 > 150.0f) & (angle345 < 120.0f))
                {//角度锐减点
                    p5 = lastDotMod(p3, p4, p5);
                }
                if (angle(p1, p2, p4) > 150.0f & angle234 < 60.0f & angle(p2, p4, p5) > 150.0f)
                {//角度锐减点
                    p3 = middleDotMod(p2, p3, p4);
                }
            }

            srcDots.clear();
            srcDots.add(p1);
            srcDots.add(p2);
            srcDots.add(p3);
            srcDots.add(p4);
            srcDots.add(p5);

            effectDots.add(p1);
            effectDots.add(p2);
            effectDots.add(p3);
            effectDots.add(p4);
            effectDots.add(p5);

            // A second pass over the already adjusted dots. The b and p variables name the same
            // objects, so each Mod call edits the dots already placed in effectDots.
            if (srcDots.size() == 5)
            {
                // The b gaps are measured after the first pass, so they differ from dis12 to dis45
                // wherever a dot moved.
                Dot b1 = srcDots.get(0);
                Dot b2 = srcDots.get(1);
                Dot b3 = srcDots.get(2);
                Dot b4 = srcDots.get(3);
                Dot b5 = srcDots.get(4);

                float b12, b23, b34, b45;        //距离
                b12 = dis(b1, b2);
                b23 = dis(b2, b3);
                b34 = dis(b3, b4);
                b45 = dis(b4, b5);
                float bangle234, bangle345;        //夹角
                angle(p1, p2, p3);
                // These corners also reflect the moved dots.
                bangle234 = angle(p2, p3, p4);
                bangle345 = angle(p3, p4, p5);

                //笔画结束倒钩处理
                if (((b23 > DISTANCE) & (b34 > DISTANCE)) & (bangle234 < 120.0f))
                {
                    // lastDotMod(b1, b2, b3) moves b3, which is p3, to just past p2; the
                    // assignment keeps p3 on the same object.
                    p3 = lastDotMod(b1, b2, b3);
                }
                // Overlaps the test above, so both can run; p3 is then placed again, and p4 lands
                // just past the moved p3.
                if (((b23 > DISTANCE) & (b45 > DISTANCE)) & (bangle234 < 120.0f | bangle345 < 120.0f))
                {
                    p3 = lastDotMod(b1, b2, b3);
                    p4 = lastDotMod(b2, b3, b4);
                }

                //起笔卡顿处理   远离抖动
                if (b12 > DISTANCE & b34 > DISTANCE & (angle(b1, b2, b4) < 60.0f | angle(b1, b3, b4) < 60.0f))
                {
                    // p3 is moved next to p4 first, then p2 next to the moved p3, stacking both
                    // just before p4.
                    p3 = firstDotMod(p3, p4, p5);
                    p2 = firstDotMod(p2, p3, p4);
                }
            }
        }
        return effectDots;
    }

    //笔尖笔顿处理 （抖动）
    private List<Dot> judgeend(List<Dot> effectDots, List<Dot> srcDots) {
        // Closes a stroke of six or more dots by correcting and releasing its last three, which
        // judge never released. It uses the same tail window as judge, but here the middle, fourth
        // and fifth dots may all move, and lastDot, already released, may be retyped.
        int listSize = srcDots.size();

        // Indices n-3 to n-1 are the dots to release; n-5 and n-4 went out earlier and serve as
        // reference points.
        Dot newDot = srcDots.get(listSize - 3);
        Dot lastDot = srcDots.get(listSize - 4);
        Dot lastlastDot = srcDots.get(listSize - 5);
        Dot nextDot = srcDots.get(listSize - 2);
        Dot nextnextDot = srcDots.get(listSize - 1);

        float dis1, dis2, dis3, dis4;
        dis1 = dis(lastlastDot, lastDot);
        dis2 = dis(lastDot, newDot);
        dis3 = dis(newDot, nextDot);
        dis4 = dis(nextDot, nextnextDot);

        float angle12, angle23, angle34;
        angle12 = angle(lastlastDot, lastDot, newDot);
        angle23 = angle(lastDot, newDot, nextDot);
        angle34 = angle(newDot, nextDot, nextnextDot);

        //计算斜率
        slope(lastlastDot, lastDot);
        slope(lastDot, newDot);
        slope(newDot, nextDot);
        slope(nextDot, nextnextDot);

        // 根据周围点的PageID调整 newDot 的PageID
        if (lastDot.PageID != nextDot.PageID || newDot.PageID != lastDot.PageID && newDot.PageID != nextDot.PageID) {
            // Unlike judge, a mismatch between lastDot and nextDot also copies lastDot's page to
            // nextDot and, if it differs too, to nextnextDot. For example, pages 3, 3, 3, 4, 4
            // become all 3.
            newDot.PageID = lastlastDot.PageID;
            if (lastDot.PageID != nextDot.PageID) {
                nextDot.PageID = lastDot.PageID;
                if (lastDot.PageID != nextnextDot.PageID) {
                    nextnextDot.PageID = lastDot.PageID;
                }
            }
        }

        //过直线无新页，或距离D3在0.001~0.1之间
        if ((angle12 > 160.0f) & (angle23 > 160.0f) & ((angle34 > 160.0f) | ((dis3 < 0.1) & (dis3 > 0.001)))) {
            // removeAll drops every element equal to one of the last three, not only the tail
            // positions, before the three are re-appended. CheckDot clears srcDots right after
            // this returns, so only effectDots carries the result.
            List<Dot> tmpList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                tmpList.add(srcDots.get(listSize - 3 + i));
            }
            srcDots.removeAll(tmpList);
            srcDots.add(newDot);
            srcDots.add(nextDot);
            srcDots.add(nextnextDot);

            // The three tail dots go out unchanged, in order.
            effectDots.add(newDot);
            effectDots.add(nextDot);
            effectDots.add(nextnextDot);
        } else {
            // The branches below follow which of dis2 and dis3 exceed DISTANCE; dis4 and the
            // angles then pick which dot to pull in.
            if (dis2 < DISTANCE) {
                if (dis3 < DISTANCE) {
                    if ((dis2 > 0.2 * mindis) & (dis3 > 0.2 * mindis) & (dis3 > 0.2 * mindis) & (angle23 < 150.0f) & ((angle(lastlastDot, lastDot, nextDot) > 120.0f) | (angle(lastDot, nextDot, nextnextDot) > 120.0f)) & ((angle12 < 150.0f) | (angle34 < 150.0f)) & (angle34 > 90.0f)) {
                        // Both inner gaps short but above 0.1, the middle corner under 150 and
                        // angle34 over 90: newDot is pulled onto lastDot.
                        newDot = lastDotMod(lastlastDot, lastDot, newDot);        //笔尖笔顿处理抖动点
                    }
                    if (dis4 < DISTANCE & dis2 > 0.2 * mindis & dis3 > 0.2 * mindis & dis3 > 0.2 * mindis)
                    {
                        if (angle34 > 90.0f)
                        {
                            // These four tests split the middle corner into bands below 30, 30 to
                            // 90, 90 to 120 and 120 to 135, each needing straight outer triples.
                            // Every match pulls newDot onto lastDot, which none of them moves, so
                            // repeated matches give the same spot.
                            if (angle23 > 120.0f & angle23 < 135.0f & (angle(lastlastDot, lastDot, nextDot) > 150.0f) &
                                    (
                                            angle(lastlastDot, lastDot, nextnextDot) > 150.0f) &
                                    (angle(lastlastDot, nextDot, nextnextDot) > 150.0f) &
                                    (angle(lastDot, nextDot, nextnextDot) > 150.0f))
                            {
                                newDot = lastDotMod(lastlastDot, lastDot, newDot);
                            }
                            if (angle23 > 90.0f & angle23 < 120.0f & ((angle(lastlastDot, lastDot, nextDot) > 150.0f &
                                    angle(lastlastDot, lastDot, nextnextDot) > 150.0f) |
                                    (angle(lastlastDot, nextDot, nextnextDot) > 150.0f &
                                            angle(lastDot, nextDot, nextnextDot) > 150.0f)))
                            {
                                newDot = lastDotMod(lastlastDot, lastDot, newDot);
                            }
                            if (angle23 > 30.0f & angle23 < 90.0f & ((angle(lastlastDot, lastDot, nextDot) > 150.0f &
                                    angle(lastlastDot, lastDot, nextnextDot) > 150.0f) | (angle(lastlastDot, nextDot, nextnextDot) > 150.0f &
                                            angle(lastDot, nextDot, nextnextDot) > 150.0f)))
                            {
                                newDot = lastDotMod(lastlastDot, lastDot, newDot);
                            }
                            if (angle23 < 30.0f & (angle(lastlastDot, lastDot, nextDot) > 150.0f |
                                    angle(lastlastDot, lastDot, nextnextDot) > 150.0f |
                                    angle(lastlastDot, nextDot, nextnextDot) > 150.0f |
                                    angle(lastDot, nextDot, nextnextDot) > 150.0f))
                            {
                                newDot = lastDotMod(lastlastDot, lastDot, newDot);
                            }
                        }
                        // The next four tests do the same for the corner at nextDot, pulling
                        // nextDot onto newDot; newDot may already have moved above, so nextDot
                        // follows its new position.
                        if (angle34 > 120.0f & angle34 < 135.0f & angle23 < 150.0f & angle12 > 150.0f &
                                angle(lastlastDot, lastDot, nextnextDot) > 150.0f &
                                angle(lastDot, newDot, nextnextDot) > 150.0f &
                                angle(lastlastDot, newDot, nextnextDot) > 150.0f)
                        {
                            nextDot = lastDotMod(lastDot, newDot, nextDot);
                        }

                        if (angle34 > 90.0f & angle34 < 120.0f & angle23 < 150.0f & (angle(lastDot, newDot, nextnextDot) > 150.0f | angle(lastlastDot, newDot, nextnextDot) > 150.0f | angle(lastDot, nextnextDot, newDot) > 150.0f | angle(nextnextDot, lastDot, newDot) > 150.0f | angle(newDot, lastDot, nextnextDot) > 150.0f | angle(newDot, nextnextDot, lastDot) > 150.0f))
                        {
                            nextDot = lastDotMod(lastDot, newDot, nextDot);
                        }

                        if (angle34 > 30.0f & angle34 < 90.0f & angle23 < 150.0f & (angle(lastlastDot, lastDot, newDot) > 120.0f | angle(lastlastDot, newDot, nextnextDot) > 150.0f | angle(lastDot, nextnextDot, newDot) > 150.0f | angle(nextnextDot, lastDot, newDot) > 150.0f | angle(newDot, lastDot, nextnextDot) > 150.0f | angle(newDot, nextnextDot, lastDot) > 150.0f))
                        {
                            nextDot = lastDotMod(lastDot, newDot, nextDot);
                        }

                        if ((angle34 < 30.0f) & (dis(newDot, nextnextDot) < 1.0f) & (angle23 < 150.0f))
                        {
                            nextDot = lastDotMod(lastDot, newDot, nextDot);
                        }

                        // A final gap over ten times the one before, with a corner of 120 to 150
                        // at nextDot, pulls the last dot onto nextDot.
                        if (dis4 > 10 * dis3 & (angle34 < 150.0f) & (angle34 > 120.0f))        //常规 点过多 有点乱
                        {
                            nextnextDot = lastDotMod(newDot, nextDot, nextnextDot);
                        }
                        if (dis3 > 3 * dis2 & ((angle(newDot, nextDot, nextnextDot) < 120.0f)) &
                                (angle(lastDot, newDot, nextDot) > 150.0f) &
                                ((angle(lastlastDot, lastDot, nextDot) > 150.0f) |
                                        (angle(lastlastDot, newDot, nextDot) > 150.0f)))
                        {
                            nextnextDot = lastDotMod(newDot, nextDot, nextnextDot);
                        }
                    }

                    // With a last gap over DISTANCE, any of four cases pulls the final dot in: a
                    // straight middle with a gap 20 times the one before, or 5 times at a bent
                    // corner; a gap 30 times the one before; three gaps under 1 then one over 8 at
                    // a corner under 140; or a gap over 20 after one under 2 at a corner under
                    // 120. For example, gaps 0.5, 0.5, 0.5 and 9 at 130 degrees match the third
                    // case.
                    if (dis4 > DISTANCE & ((((dis4 > 20.0f * dis3) | ((angle34 < 150.0f) & (dis4 > 5.0f * dis3))) & (angle23 > 120.0f)) | ((dis4 > 30.0f * dis3)) |
                            ((dis1 < 1) & (dis2 < 1) & (dis3 < 1) & (dis4 > 8.0f) & (angle34 < 140.0f)) |
                            ((dis4 > 20.0f) & (dis3 < 2.0f) & (angle34 < 120.0f))))
                    {
                        nextnextDot = lastDotMod(newDot, nextDot, nextnextDot);        //笔尖作怪
                    }
                } else {
                    // Long gap after newDot. When the last gap is short, a corner under 150 at
                    // lastDot turns it into a zero-force pen-up.
                    if (dis4 < DISTANCE) {
                        if (angle12 < 150.0f)
                        {
                            // lastDot was handed out on an earlier call; this changes that same
                            // object.
                            lastDot.force = 0;
                            lastDot.type = DotType.PEN_UP;
                        }
                    } else {
                        // Long last gap as well: a corner under 120 at nextDot with one straight
                        // triple among lastDot, newDot and nextnextDot averages nextDot between
                        // its neighbours.
                        if (angle34 < 120.0f & ((angle(lastDot, newDot, nextnextDot) > 120.0f) | (angle(nextnextDot, lastDot, newDot) > 120.0f) | (angle(lastDot, nextnextDot, newDot) > 120.0f)))
                        {
                            nextDot = middleDotMod(newDot, nextDot, nextnextDot);
                        }
                        // A corner at nextDot of 80 to 150 pulls the last dot in, and one under 30
                        // pulls nextDot back onto newDot; either can follow the averaging above.
                        if (angle34 < 150.0f & angle34 > 80.0f) {
                            nextnextDot = lastDotMod(newDot, nextDot, nextnextDot);
                        }
                        if (angle34 < 30.0f) {
                            nextDot = lastDotMod(lastDot, newDot, nextDot);
                        }        //笔尖作怪
                    }
                }
            } else {
                // Long gap before newDot: the same pen-up retype of lastDot applies at a corner
                // under 150.
                if (dis3 < DISTANCE) {
                    if (angle12 < 150.0f) {
                        lastDot.force = 0;
                        lastDot.type = DotType.PEN_UP;
                    }
                    // A short last gap with a corner under 120 at nextDot pulls nextDot onto
                    // newDot; a long last gap always pulls the final dot in.
                    if (dis4 < DISTANCE) {
                        if (angle34 < 120.0f) {
                            nextDot = lastDotMod(lastDot, newDot, nextDot);
                        }
                    } else {
                        nextnextDot = lastDotMod(newDot, nextDot, nextnextDot);        //笔尖作怪
                    }
                } else {
                    if (dis4 < DISTANCE) {
                        if (angle23 < 80.0f) {
                            // Both inner gaps long: a middle corner under 80 puts newDot midway
                            // between lastDot and nextnextDot, skipping nextDot.
                            newDot = middleDotMod(lastDot, newDot, nextnextDot);
                        }
                    } else {
                        if (angle23 < 80.0f) {
                            newDot = middleDotMod(lastDot, newDot, nextnextDot);
                        }
                        // A bend under 150 at nextDot, seen from lastDot, pulls the final dot onto
                        // nextDot.
                        if (angle(lastDot, nextDot, nextnextDot) < 150.0f) {
                            nextnextDot = lastDotMod(newDot, nextDot, nextnextDot);
                        }        //笔尖作怪
                    }
                }
            }

            // Same tail rebuild as the straight-line branch; the three dots are released in order
            // after their corrections.
            List<Dot> tmpList = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                tmpList.add(srcDots.get(listSize - 3 + i));
            }
            srcDots.removeAll(tmpList);
            srcDots.add(newDot);
            srcDots.add(nextDot);
            srcDots.add(nextnextDot);

            effectDots.add(newDot);
            effectDots.add(nextDot);
            effectDots.add(nextnextDot);
        }

        return effectDots;
    }


    /**
     * 求两条直线交点的X坐标
     */
    private float computeCrossingDotX(Dot p1, Dot p2, Dot p3, Dot p4) {
        // Returns the x of the point where the line through p1 and p2 meets the line through p3
        // and p4, without changing any dot. For example, p1 (0, 0), p2 (1, 1), p3 (0, 4) and p4
        // (4, 0) give xpart1 -16 and xpart2 -8, so 2.
        float x1 = p1.x + p1.fx / 128.0f;
        float y1 = p1.y + p1.fy / 128.0f;
        float x2 = p2.x + p2.fx / 128.0f;
        float y2 = p2.y + p2.fy / 128.0f;
        float x3 = p3.x + p3.fx / 128.0f;
        float y3 = p3.y + p3.fy / 128.0f;
        float x4 = p4.x + p4.fx / 128.0f;
        float y4 = p4.y + p4.fy / 128.0f;
        float xpart1, xpart2;
        float xx;
        xpart1 = (x2 - x1) * (x3 - x4) * (y3 - y1) - (x2 - x1) * x3 * (y3 - y4) + (y2 -
                y1) * x1 * (x3 - x4);
        // When lines p1p2 and p3p4 are parallel, xpart2 is zero and the quotient is infinite or
        // NaN.
        xpart2 = (y2 - y1) * (x3 - x4) - (x2 - x1) * (y3 - y4);
        xx = xpart1 / xpart2;

        return xx;
    }


    /**
     * 求两条直线交点的Y坐标
     */
    private float computeCrossingDotY(Dot p1, Dot p2, Dot p3, Dot p4) {
        // Uses the same two lines as computeCrossingDotX; ypart2 is the negative of xpart2, so
        // both fail together on parallel lines. With p1 (0, 0), p2 (1, 1), p3 (0, 4) and p4 (4,
        // 0), ypart1 is 16 and ypart2 8, giving 2.
        float x1 = p1.x + p1.fx / 128.0f;
        float y1 = p1.y + p1.fy / 128.0f;
        float x2 = p2.x + p2.fx / 128.0f;
        float y2 = p2.y + p2.fy / 128.0f;
        float x3 = p3.x + p3.fx / 128.0f;
        float y3 = p3.y + p3.fy / 128.0f;
        float x4 = p4.x + p4.fx / 128.0f;
        float y4 = p4.y + p4.fy / 128.0f;
        float ypart1, ypart2;
        float yy;
        ypart1 = (y2 - y1) * (y3 - y4) * (x3 - x1) - (y2 - y1) * y3 * (x3 - x4) + (x2 -
                x1) * y1 * (y3 - y4);
        ypart2 = (x2 - x1) * (y3 - y4) - (y2 - y1) * (x3 - x4);
        // When ypart2 is zero, the quotient is infinite or NaN.
        yy = ypart1 / ypart2;

        return yy;
    }

    /**
     * 两点间坐标距离计算（含小数部分）
     */
    private float dis(Dot p1, Dot p2) {
        // Coordinates are the integer part plus a fraction in 1/128 steps; fx 64 adds 0.5. All
        // distance thresholds in this class are in these combined units.
        float p1_x = p1.x + p1.fx / 128.0f;
        float p1_y = p1.y + p1.fy / 128.0f;
        float p2_x = p2.x + p2.fx / 128.0f;
        float p2_y = p2.y + p2.fy / 128.0f;

        // Euclidean distance computed in double via Math.pow and cast back to float; (0, 0) and
        // (3, 4) give 5.
        return (float) Math.sqrt(Math.pow((p1_x - p2_x), 2) + Math.pow(
                (p1_y - p2_y), 2));
    }

    /**
     * 求p2处的夹角（角度）
     */
    private float angle(Dot p1, Dot p2, Dot p3) {
        float x1 = p1.x + p1.fx / 128.0f;
        float y1 = p1.y + p1.fy / 128.0f;
        float x2 = p2.x + p2.fx / 128.0f;
        float y2 = p2.y + p2.fy / 128.0f;
        float x3 = p3.x + p3.fx / 128.0f;
        float y3 = p3.y + p3.fy / 128.0f;

        float AB, AC, BC;
        // AB and BC are the sides meeting at p2 and AC the side opposite. With p1 (0, 0), p2 (1,
        // 0) and p3 (1, 1), AB and BC are 1 and AC about 1.414, so COSB is 0 and the result about
        // 90.003.
        AB = dis(p1, p2);
        AC = dis(p1, p3);
        BC = dis(p2, p3);

        float COSB;
        // Law of cosines gives the angle at p2. If p1 or p3 sits on p2, AB or BC is zero, so this
        // divides by zero. If rounding pushes COSB past ±1, acos returns NaN. Every comparison
        // with NaN is false, so all angle tests against that dot fail.
        COSB = (AB * AB + BC * BC - AC * AC) / (2 * AB * BC);
        // Converts radians to degrees with 3.1415 for pi. A straight line gives about 180.005
        // rather than exactly 180; a full reversal gives 0.
        return (float) Math.acos(COSB) * 180.0f / 3.1415f;
    }

    /**
     * 两点连线斜率计算
     */
    private float slope(Dot p1, Dot p2) {
        float p1_x = p1.x + p1.fx / 128.0f;
        float p1_y = p1.y + p1.fy / 128.0f;
        float p2_x = p2.x + p2.fx / 128.0f;
        float p2_y = p2.y + p2.fy / 128.0f;
        // The +0.001 keeps a vertical segment from dividing by zero. For example, equal x values
        // with a y difference of 1 give a slope of 1000.
        return (p1_y - p2_y) / ((p1_x - p2_x) + 0.001f);
    }

    /**
     * 低抖动中间点处理
     */
    private Dot middleDotMod(Dot p1, Dot p2, Dot p3) {
        // Only p2 changes, and the same p2 object is returned, so callers may assign the result
        // back to their variable.
        float p1_x = p1.x + p1.fx / 128.0f;
        float p1_y = p1.y + p1.fy / 128.0f;
        float p3_x = p3.x + p3.fx / 128.0f;
        float p3_y = p3.y + p3.fy / 128.0f;

        // Puts p2 at the midpoint of p1 and p3. For example, 2.0 and 3.5 give 2.75, so x 2 and fx
        // 96.
        float p2_x = (p1_x + p3_x) / 2;
        float p2_y = (p1_y + p3_y) / 2;

        // (int) truncates toward zero, so a negative value such as -2.25 splits into x -2 and fx
        // -32, whose sum is still -2.25.
        p2.x = (int) p2_x;
        p2.fx = (int) ((p2_x - p2.x) * 128.0f);
        p2.y = (int) p2_y;
        p2.fy = (int) ((p2_y - p2.y) * 128.0f);

        return p2;
    }

    /**
     * 最后点处理，移到p2附近
     */
    private Dot lastDotMod(Dot p1, Dot p2, Dot p3) {
        // Moves p3 next to p2, offset by +0.01 on each axis, and splits the result back into
        // integer and 1/128 parts. For example, p2 at x 10, fx 64 (10.5) gives 10.51, so x 10 and
        // fx 65.
        float x = p2.x + p2.fx / 128.0f + 0.01f;
        float y = p2.y + p2.fy / 128.0f + 0.01f;
        p3.x = (int) x;
        p3.fx = (int) ((x - p3.x) * 128.0f);
        p3.y = (int) y;
        p3.fy = (int) ((y - p3.y) * 128.0f);
        // Truncation drops any part below 1/128, so 10.51 is stored as 10 plus 65/128, about
        // 10.508. p3 itself is returned.
        return p3;
    }

    /**
     * 首点处理，移到p2附近
     */
    private Dot firstDotMod(Dot p1, Dot p2, Dot p3) {
        // Moves p1 next to p2, offset by -0.01 on each axis. For example, p2 at x 10, fx 64 gives
        // 10.49, so x 10 and fx 62. A p2 exactly on 10.0 gives 9.99, so x 9 and fx 126.
        float x = p2.x + p2.fx / 128.0f - 0.01f;
        float y = p2.y + p2.fy / 128.0f - 0.01f;
        // Only p1 is written and returned; p2 stays where it is.
        p1.x = (int) x;
        p1.fx = (int) ((x - p1.x) * 128.0f);
        p1.y = (int) y;
        p1.fy = (int) ((y - p1.y) * 128.0f);
        return p1;
    }

    /**
     * Every listed field must match, including Counter and type, so a resent dot with a new
     * Counter or timelong is kept.
     */
    private boolean Equals(Dot dot1, Dot dot2) {
        // Compares field values rather than object identity; CheckDot uses it to drop exact
        // repeats of the buffer's tail.
        return dot1.SectionID == dot2.SectionID &&
                dot1.OwnerID == dot2.OwnerID &&
                dot1.BookID == dot2.BookID &&
                dot1.PageID == dot2.PageID &&
                dot1.x == dot2.x &&
                dot1.fx == dot2.fx &&
                dot1.y == dot2.y &&
                dot1.fy == dot2.fy &&
                dot1.angle == dot2.angle &&
                dot1.Counter == dot2.Counter &&
                dot1.force == dot2.force &&
                dot1.timelong == dot2.timelong &&
                dot1.type == dot2.type;
    }

    //温和算法参数
    int DISTANCE = 4;
    /**
     * Angle threshold in degrees.
     */
    int ANGLE = 140;
}
