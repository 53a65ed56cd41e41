/*
 * Stores and queries Message objects in the default Realm through a single shared manager that is
 * created when the class loads. add and clickMessage each run inside their own explicit write
 * transaction. add skips any message whose time is already stored and otherwise assigns the next
 * id. The unread count only includes messages belonging to the current user in ApplicationUtil.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.util;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.Message;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class MyRealmManager {
    private Realm mRealm;
    /**
     * Built eagerly at class load, so the Realm instance belongs to the thread that first touches
     * this class, and Realm instances may only be used on the thread that opened them.
     */
    private static MyRealmManager messageDBManager = new MyRealmManager();

    private MyRealmManager(){
        mRealm = Realm.getDefaultInstance();
    }

    public static MyRealmManager getManager(){
        return messageDBManager;
    }

    public Message add(Message message){
        mRealm.beginTransaction();
        // The time value acts as the duplicate check. A repeated time leaves the database
        // unchanged and returns the message as passed, without assigning an id.
        if(!isExist(message.getTime())){
            message.setId(getNewPrimaryKey());
            mRealm.insert(message);
        }
        mRealm.commitTransaction();
        return message;
    }

    public void clickMessage(long time){
        mRealm.beginTransaction();
        Message message = mRealm.where(Message.class).equalTo("time", time).findFirst();
        // a notification whose message never came (the app was not running) has none stored
        if (message != null) {
            message.setClick(true);
            mRealm.copyToRealmOrUpdate(message);
        }
        mRealm.commitTransaction();
    }

    public int getMessageUnreadCount() {
        int count = 0;

        // Every unread message is loaded, and the ownership check runs in Java. When no user is
        // set, or the user has no id, the count is 0.
        final RealmResults<Message> messageList = this.mRealm.where(Message.class).equalTo("isClick", false).findAll();
        if(messageList != null)
            for (int i = 0; i < messageList.size(); i++) {
                if(messageList.get(i).getUserId() != null
                        && ApplicationUtil.user != null
                        && ApplicationUtil.user.getId() != null
                        && messageList.get(i).getUserId().equals(ApplicationUtil.user.getId()))
                    count++;
            }

        return count;
    }

    private int getNewPrimaryKey(){
        RealmResults<Message> messageList = mRealm.where(Message.class).findAllSorted("id", Sort.ASCENDING);
        // The next id is the highest existing id plus one, so ids 0, 1 and 4 give 5, and an empty
        // table gives 0. It is called inside the write transaction in add.
        int primaryKey = messageList != null && messageList.size() > 0?messageList.last().getId() + 1:0;
        return primaryKey;
    }

    private boolean isExist(long time){
        RealmResults<Message> messageList = mRealm.where(Message.class).equalTo("time", time).findAll();
        if(messageList != null && messageList.size() > 0)
            return true;
        return false;
    }
}
