package app.call3;

import java.util.List;

import app.callevent.RecentCallItem;
import app.privaren.AbstractCallEntry;

public interface ContactStateStore {

    boolean hasContent();

    void reload();

    void clear();

    Object loadContacts(hc.c_2<? super List<RecentCallItem>> contin);

    void removeById(long id);

    AbstractCallEntry updateContact(AbstractCallEntry entry);

    AbstractCallEntry findContact(long startTime);
}
