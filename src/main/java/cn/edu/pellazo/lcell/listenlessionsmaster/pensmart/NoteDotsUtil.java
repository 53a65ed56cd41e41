/*
 * Stores dot objects in 24 lists, six on each of four PageDots pages, and lets callers pick a list
 * by a two-digit code. saveDots selects the list for a code and appends to it, and the selection
 * is kept in currentDotsList, so a code that matches no case appends to whichever list was
 * selected last. getDotsListByCode looks a list up without changing that selection. The getters
 * hand out the live lists and pages, not copies, so every caller sees the same data.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pensmart;

import java.util.ArrayList;
import java.util.List;

public class NoteDotsUtil {

    /**
     * Four pages are created along with the object, each holding six empty ArrayLists. That makes
     * 24 lists, of which the switches below map 22.
     */
    private PageDots pageDots1 = new PageDots();
    private PageDots pageDots2 = new PageDots();
    private PageDots pageDots3 = new PageDots();
    private PageDots pageDots4 = new PageDots();
    /**
     * Starts as the first list of the first page and refers to that list rather than copying it,
     * so elements added through it also show up in getPageDots1().getList1().
     */
    private List<Dots> currentDotsList = pageDots1.list1;

    // Input code: tens digit selects the page, units digit selects the list on it.
    public void saveDots(Dots dots, int inputCode) {
        // Codes 11-16, 21-26, 31-36 and 41-43 are mapped. With no default case, any other code
        // keeps the previous selection; for example, saveDots(a, 23) then saveDots(b, 99) puts
        // both a and b in pageDots2.list3. Codes 44 to 46 land in this case as well.
        switch (inputCode) {
            case 11:
                currentDotsList = pageDots1.list1;
                break;
            case 12:
                currentDotsList = pageDots1.list2;
                break;
            case 13:
                currentDotsList = pageDots1.list3;
                break;
            case 14:
                currentDotsList = pageDots1.list4;
                break;
            case 15:
                currentDotsList = pageDots1.list5;
                break;
            case 16:
                currentDotsList = pageDots1.list6;
                break;
            case 21:
                currentDotsList = pageDots2.list1;
                break;
            case 22:
                currentDotsList = pageDots2.list2;
                break;
            case 23:
                currentDotsList = pageDots2.list3;
                break;
            case 24:
                currentDotsList = pageDots2.list4;
                break;
            case 25:
                currentDotsList = pageDots2.list5;
                break;
            case 26:
                currentDotsList = pageDots2.list6;
                break;
            case 31:
                currentDotsList = pageDots3.list1;
                break;
            case 32:
                currentDotsList = pageDots3.list2;
                break;
            case 33:
                currentDotsList = pageDots3.list3;
                break;
            case 34:
                currentDotsList = pageDots3.list4;
                break;
            case 35:
                currentDotsList = pageDots3.list5;
                break;
            case 36:
                currentDotsList = pageDots3.list6;
                break;
            case 41:
                currentDotsList = pageDots4.list1;
                break;
            case 42:
                currentDotsList = pageDots4.list2;
                break;
            case 43:
                currentDotsList = pageDots4.list3;
                break;
        }

        // The add runs after the switch on every call, so each call stores exactly one element,
        // including null, since ArrayList accepts null.
        currentDotsList.add(dots);

    }

    /**
     * Returns the list chosen by the most recent saveDots, or the first page's first list if
     * saveDots has never been called.
     */
    public List<Dots> getCurrentDotsList() {
        return currentDotsList;
    }


    /**
     * Uses the same code-to-list mapping as saveDots, but leaves currentDotsList unchanged.
     */
    public List<Dots> getDotsListByCode(int inputCode){
        List<Dots> dotsList;
        switch (inputCode) {
            case 11:
                dotsList = pageDots1.list1;
                break;
            case 12:
                dotsList = pageDots1.list2;
                break;
            case 13:
                dotsList = pageDots1.list3;
                break;
            case 14:
                dotsList = pageDots1.list4;
                break;
            case 15:
                dotsList = pageDots1.list5;
                break;
            case 16:
                dotsList = pageDots1.list6;
                break;
            case 21:
                dotsList = pageDots2.list1;
                break;
            case 22:
                dotsList = pageDots2.list2;
                break;
            case 23:
                dotsList = pageDots2.list3;
                break;
            case 24:
                dotsList = pageDots2.list4;
                break;
            case 25:
                dotsList = pageDots2.list5;
                break;
            case 26:
                dotsList = pageDots2.list6;
                break;
            case 31:
                dotsList = pageDots3.list1;
                break;
            case 32:
                dotsList = pageDots3.list2;
                break;
            case 33:
                dotsList = pageDots3.list3;
                break;
            case 34:
                dotsList = pageDots3.list4;
                break;
            case 35:
                dotsList = pageDots3.list5;
                break;
            case 36:
                dotsList = pageDots3.list6;
                break;
            case 41:
                dotsList = pageDots4.list1;
                break;
            case 42:
                dotsList = pageDots4.list2;
                break;
            case 43:
                dotsList = pageDots4.list3;
                break;
            // An unmapped code such as 0 or 44 returns the current selection rather than null, so
            // a caller cannot tell an unknown code from a valid one.
            default:
                dotsList = currentDotsList;
                break;
        }
        return dotsList;
    }

    /**
     * Non-static inner class, so each instance is tied to the NoteDotsUtil that created it.
     * saveDots reads the six package-visible list fields directly, not only through the getters.
     */
    class PageDots {
        List<Dots> list1 = new ArrayList<>();
        List<Dots> list2 = new ArrayList<>();
        List<Dots> list3 = new ArrayList<>();
        List<Dots> list4 = new ArrayList<>();
        List<Dots> list5 = new ArrayList<>();
        List<Dots> list6 = new ArrayList<>();

        public PageDots() {
        }

        public List<Dots> getList1() {
            return list1;
        }

        public List<Dots> getList2() {
            return list2;
        }

        public List<Dots> getList3() {
            return list3;
        }

        public List<Dots> getList4() {
            return list4;
        }

        public List<Dots> getList5() {
            return list5;
        }

        public List<Dots> getList6() {
            return list6;
        }
    }

    /**
     * Returns the live page object; lists changed through it are the same ones saveDots and
     * getDotsListByCode work with.
     */
    public PageDots getPageDots1() {
        return pageDots1;
    }

    public PageDots getPageDots2() {
        return pageDots2;
    }

    public PageDots getPageDots3() {
        return pageDots3;
    }

    public PageDots getPageDots4() {
        return pageDots4;
    }
}
