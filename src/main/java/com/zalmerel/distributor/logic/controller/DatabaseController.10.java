package com.zalmerel.distributor.logic.controller;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.domain.DDispatchGroup;
import com.zalmerel.distributor.persistence.domain.DDispatchItem;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EBankDao;
import com.zalmerel.distributor.persistence.entities.EBankZalmerel;
import com.zalmerel.distributor.persistence.entities.EBankZalmerelDao;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.entities.EServiceOrder;
import com.zalmerel.distributor.persistence.entities.EServiceOrderDao;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.activity.order.DDispatchGroupSorter;
import com.zalmerel.distributor.view.common.Utils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads and updates local order and bank records for a distributor session. Most order queries run
 * twice, once for sessionId and once for the distributor id of the session returned by getSession,
 * and the two result lists are concatenated. When getSession returns null, only the sessionId rows
 * are used.
 */
public class DatabaseController implements IDatabaseController {

    DaoSession daoSession;

    private List<EBank> getBankOperations ( String user, Date dateEnd, Date dateStart ) {
        List<EBank> list = this.daoSession.getEBankDao().queryBuilder()
                .where(EBankDao.Properties.User.eq(user))
                .list();
        List<EBank> result = new ArrayList<>();
        for (EBank eBank : list) {
            try {
                // The arguments are reordered here because this method takes dateEnd before
                // dateStart, while isBelongsToRange expects the start first.
                boolean between = isBelongsToRange(eBank.getCreated(), dateStart, dateEnd);
                if (between) {
                    result.add(eBank);
                }
            } catch ( NullPointerException e ) {
                // Records without a date are skipped
            }
        }
        return result;
    }

    /**
     * Both bounds are inclusive, so a record stamped exactly at iniDate or endDate counts as
     * inside. A null date or bound throws NullPointerException. The bank-operation callers catch
     * it to skip records that have no date.
     */
    private Boolean isBelongsToRange(Date date, Date iniDate, Date endDate)
    {
        final long e = date.getTime();
        final long end = endDate.getTime();
        final long star = iniDate.getTime();
        if ( e >= star && e <= end ) {
            return true;
        }
        return false;
    }

    /**
     * The id is parsed with Long.valueOf, so a non-numeric remittanceDistributorId throws
     * NumberFormatException before any query runs. The ascending payment-date order from the query
     * carries through to the filtered result.
     */
    private List<EBankZalmerel> getBankZalmerelOperations ( String remittanceDistributorId, Date dateEnd, Date dateStart ) {
        List<EBankZalmerel> list = this.daoSession.getEBankZalmerelDao().queryBuilder()
                .where(EBankZalmerelDao.Properties.RemittanceDistributor.eq(Long.valueOf(remittanceDistributorId)))
                .orderAsc(EBankZalmerelDao.Properties.PaymentDate)
                .list();
        List<EBankZalmerel> result = new ArrayList<>();
        for (EBankZalmerel eBank : list) {
            try {
                // A row with a null payment date makes isBelongsToRange throw. The catch below
                // drops that row and keeps the rest.
                boolean between = isBelongsToRange(eBank.getPaymentDate(), dateStart, dateEnd);
                if (between) {
                    result.add(eBank);
                }
            } catch ( NullPointerException e ) {
                // Records without a date are skipped
            }
        }
        return result;
    }

    /**
     * This takes the bank record with the highest Id across all users, not per user. unique()
     * yields null when the table is empty.
     */
    private EBank getLastBank ( ) {
        return this.daoSession.getEBankDao().queryBuilder()
                .orderDesc(EBankDao.Properties.Id)
                .limit(1)
                .unique();
    }

    private List<EBank> getAllBankOperation ( String user ) {
        return this.daoSession.getEBankDao().queryBuilder()
                .where(EBankDao.Properties.User.eq(user))
                .list();
    }

    private void delAllBankOperation ( String user ) {
        List<EBank> list = this.daoSession.getEBankDao().queryBuilder()
                .where(EBankDao.Properties.User.eq(user))
                .list();
        for (EBank eBank : list) {
            this.daoSession.getEBankDao().delete(eBank);
        }
    }

    /**
     * The remaining balance is the end amount of the newest record for this user, where newest
     * means highest Id, not latest date. A user with no records reads as 0.0.
     */
    private Double getLocalRemainingBalance ( String user ) {
        final EBank eBank = this.daoSession.getEBankDao().queryBuilder()
                .where(EBankDao.Properties.User.eq(user))
                .orderDesc(EBankDao.Properties.Id)
                .limit(1)
                .unique();
        if (eBank != null) {
            return eBank.getEndAmount();
        }
        return 0.0;
    }

    /**
     * This sums the amounts of the session's assigned remittances and returns 0.0 when there are
     * none.
     */
    private Double getDeliveryBank ( Long sessionId ) {
        List<ERemittance> list = getAssignedRemittances(sessionId);
        Double total = 0.0;
        for (ERemittance eRemittance : list) {
            total += eRemittance.getAmount();
        }
        return total;
    }

    private Boolean isServiceOrders ( String aPaymentNumber ) {
        return this.daoSession.getEServiceOrderDao().queryBuilder()
                .where(EServiceOrderDao.Properties.FldPaymentNumber.eq(aPaymentNumber))
                .list().size() > 0;
    }

    private List<EServiceOrder> getServicesOrders ( String aPaymentNumber ) {
        return this.daoSession.getEServiceOrderDao().queryBuilder()
                .where(EServiceOrderDao.Properties.FldPaymentNumber.eq(aPaymentNumber))
                .list();
    }

    /**
     * This collects synced orders from both distributor ids and copies them into a LinkedList. It
     * returns an empty LinkedList when nothing matches.
     */
    private LinkedList<EOrder> orderSync(Long sessionId) {
        List<EOrder> le = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(sessionId)).list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            le.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(session.getDistributor())).list());
        }
        if(le.isEmpty()){
            return new LinkedList<>();
        }else{
            LinkedList<EOrder> lk = new LinkedList<>();
            for(EOrder eo: le){
                lk.add(eo);
            }
            return lk;
        }
    }

    /*********************** Controller of list dispatch ***********************/
    private List<DDispatchGroup> dispatchGroup ( Long sessionId, Integer filter, Long status ) {
        List<DDispatchGroup> arrays = new ArrayList<>();
        IDistributor session = getSession(sessionId);
        List<EOrder> orders;
        // ORDER_HISTORY acts as "any state", so the state condition is left out and every order of
        // both ids is grouped.
        if ( status.equals(Utils.ORDER_HISTORY)) {
            orders = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId))
                    .build().list();
            if (session != null) {
                orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                        .build().list());
            }
        } else {
            orders = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(status))
                    .build().list();
            if (session != null) {
                orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status))
                        .build().list());
            }
        }
        // Orders are grouped first by calendar day and then by dispatch id within that day. A
        // filter of 0 keys the day on the shipping date; any other value keys it on the dispatch
        // date.
        for ( int i = 0; i < orders.size(); i++ ) {
            EOrder e = orders.get(i);
            int index = indexOf(arrays, e, filter);
            if ( index == -1 ) {
                DDispatchGroup dp = new DDispatchGroup();
                // The group keeps the full date of its first order. Later orders are matched by
                // startDate of that date, so the time of day in the stored value does not affect
                // grouping.
                dp.date = filter == 0 ? e.getShipping() : e.getDispatch();
                dp.providerId = sessionId;
                DDispatchItem dDispatchItem = new DDispatchItem();
                dDispatchItem.id = e.getIdDispatch();
                dDispatchItem.orderIds.add(e.getTransationID());
                dp.items.add(dDispatchItem);
                arrays.add(dp);
            } else {
                int indexOfDispatch = indexOfDispatch(arrays.get(index).items, e.getIdDispatch());
                if ( indexOfDispatch == -1 ) {
                    DDispatchItem dDispatchItem = new DDispatchItem();
                    dDispatchItem.id = e.getIdDispatch();
                    dDispatchItem.orderIds.add(e.getTransationID());
                    arrays.get(index).items.add(dDispatchItem);
                } else {
                    arrays.get(index).items.get(indexOfDispatch).orderIds.add(e.getTransationID());
                }
            }
        }
        // Groups are built in query order, so this sort alone decides the order callers see.
        Collections.sort(arrays, new DDispatchGroupSorter());
        return arrays;
    }

    /**
     * This returns the position of the first item with the given dispatch id, or -1 if there is
     * none. Setting i to the size stops the loop at the first match.
     */
    private Integer indexOfDispatch ( List<DDispatchItem> arrays, Long dispatchId) {
        Integer index = -1;
        for ( int i = 0; i < arrays.size(); i++ ) {
            if (arrays.get(i).id.equals(dispatchId)) {
                index = i;
                i = arrays.size();
            }
        }
        return index;
    }

    /**
     * Days are compared by the millisecond value of startDate on both sides, so two orders fall in
     * the same group whenever they share that start-of-day value. The first matching group wins.
     */
    private Integer indexOf ( List<DDispatchGroup> arrays, EOrder e, Integer filter ) {
        Integer index = -1;
        for ( int i = 0; i < arrays.size(); i++ ) {
            if ( Utils.startDate(arrays.get(i).date).getTime() == Utils.startDate(filter == 0 ? e.getShipping() : e.getDispatch()).getTime() ) {
                index = i;
                i = arrays.size();
            }
        }
        return index;
    }
    /************************** END - list dispatch ****************************/

    private List<EOrder> getOrdersByDispatch ( Long sessionId, Long dispatchId, Long state ) {
        IDistributor session = getSession(sessionId);
        List<EOrder> records;
        if ( state.equals(Utils.ORDER_HISTORY)) {
            records = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId))
                    .build().list();
            if (session != null) {
                records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId))
                        .build().list());
            }
        } else {
            records = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state))
                    .build().list();
            if (session != null) {
                records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state))
                        .build().list());
            }
        }
        // The two query results are concatenated, so this sort by transaction id gives one
        // combined order.
        Collections.sort(records, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return records;
    }

    /**
     * Only orders whose transaction id is in arrays are returned. The list is passed straight into
     * an IN condition.
     */
    private List<EOrder> getOrdersByDispatch ( Long sessionId, Long dispatchId, Long state, List<Long> arrays ) {
        IDistributor session = getSession(sessionId);
        List<EOrder> orders;
        if ( state.equals(Utils.ORDER_HISTORY)) {
            orders = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                    .build().list();
            if (session != null) {
                orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                        .build().list());
            }
        } else {
            orders = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                    .build().list();
            if (session != null) {
                orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                        .build().list());
            }
        }
        Collections.sort(orders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return orders;
    }

    private List<EOrder> getOrdersByDispatch ( Long sessionId, Long dispatchId, String municipality, Long state, List<Long> arrays ) {
        IDistributor session = getSession(sessionId);
        List<EOrder> records;
        if ( state.equals(Utils.ORDER_HISTORY)) {
            records = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                    .build().list();
            if (session != null) {
                records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                        .build().list());
            }
        } else {
            records = this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                    .build().list();
            if (session != null) {
                records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                        .build().list());
            }
        }
        List<EOrder> orders = new ArrayList<>();
        for ( int i = 0; i < records.size(); i++ ) {
            EOrder e = records.get(i);
            // The municipality match ignores case by lower-casing both sides. An order with a null
            // municipality name throws here.
            if ( e.getMunicipalityName().toLowerCase().equals(municipality.toLowerCase()) ) {
                orders.add(e);
            }
        }
        Collections.sort(orders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return orders;
    }

    /**
     * This returns the transaction ids of assigned orders for both distributor ids, in query
     * order, without sorting.
     */
    private List<Long> getAssignedOrders ( Long sessionId ) {
        List<EOrder> orders = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                    .build().list());
        }
        List<Long>ids = new ArrayList<>();
        for ( EOrder e : orders ) {
            ids.add(e.getTransationID());
        }
        return ids;
    }

    /**
     * Each query is ordered by transaction id descending. The combined list is therefore two
     * descending runs, one per id, not a single sorted sequence. Orders with a null or empty note
     * are dropped.
     */
    private List<EOrder> getNotes ( Long sessionId ) {
        List<EOrder> orders = new ArrayList<>();
        List<EOrder> records = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                .orderDesc(EOrderDao.Properties.TransationID)
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                    .orderDesc(EOrderDao.Properties.TransationID)
                    .build().list());
        }
        for ( EOrder e : records ) {
            if ( e.getNote() != null && !e.getNote().isEmpty() ) {
                orders.add(e);
            }
        }
        return orders;
    }

    /**
     * Only unobserved assigned orders with a non-empty note are counted. Once noteObserved runs
     * for the same session, this count drops to zero until new notes arrive.
     */
    private Integer getSizeNotes ( Long sessionId ) {
        List<EOrder> records = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                    .build().list());
        }
        Integer size = 0;
        for ( EOrder e : records ) {
            if ( e.getNote() != null && !e.getNote().isEmpty() ) {
                size++;
            }
        }
        return size;
    }

    /**
     * This uses the same selection as getSizeNotes and flags each matching order as observed,
     * writing the orders one at a time.
     */
    private void noteObserved ( Long sessionId ) {
        List<EOrder> records = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                    .build().list());
        }
        for ( EOrder e : records ) {
            if ( e.getNote() != null && !e.getNote().isEmpty() ) {
                e.setObserved(true);
                this.daoSession.getEOrderDao().update(e);
            }
        }
    }

    /**
     * This returns distinct dispatch ids in first-seen order. The indexOf check is a linear scan,
     * so the cost grows with the square of the order count.
     */
    private List<Long> getAllDispatch ( Long sessionId ) {
        List<EOrder> temp = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId))
                .build().list();
        IDistributor session = getSession(sessionId);
        if ( session != null ) {
            temp.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                    .build().list());
        }
        List<Long> dispatch = new ArrayList<>();
        for (EOrder eo : temp ) {
            if ( dispatch.indexOf(eo.getIdDispatch()) == -1 ) {
                dispatch.add(eo.getIdDispatch());
            }
        }
        return dispatch;
    }

    /**
     * Only orders with non-null, non-empty Lat and Lng are considered. The given date must already
     * be a start-of-day value, because it is compared for exact equality with startDate of each
     * order date.
     */
    private List<EOrder> getOrdersByDate( Long sessionId, Date date, Integer option ) {
        final List<EOrder> orders = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                .build().list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                    .build().list());
        }
        List<EOrder> list = new ArrayList<>();
        for ( EOrder e : orders ) {
            Date d = e.getDispatch();
            // An option of 1 compares the shipping date; any other value uses the dispatch date.
            if ( option == 1 ) {
                d = e.getShipping();
            }
            if ( date.getTime() == Utils.startDate(d).getTime() ) {
                list.add(e);
            }
        }
        Collections.sort(list, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return list;
    }

    /**
     * The shipping-date ordering from the queries is discarded by the transaction-id sort below.
     */
    private List<EOrder> getOrders ( Long sessionId ) {
        List<EOrder> records = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(sessionId))
                .orderAsc(EOrderDao.Properties.Shipping)
                .list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            records.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                    .orderAsc(EOrderDao.Properties.Shipping)
                    .list());
        }
        Collections.sort(records, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return records;
    }

    /**
     * This updates every copy of the order under either distributor id.
     */
    private void upOrderStatus ( Long orderId, Long status, Long sessionId ) {
        List<EOrder> orders = this.daoSession.getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(sessionId))
                .list();
        IDistributor session = getSession(sessionId);
        if (session != null) {
            orders.addAll(this.daoSession.getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                    .list());
        }
        for ( EOrder ee : orders ) {
            // A CANCEL_ORDER status deletes the local rows instead of storing the state. After
            // that, later lookups by this transaction id find nothing.
            if ( status.equals(Utils.CANCEL_ORDER) ) {
                this.daoSession.delete(ee);
            } else {
                ee.setState(status);
                this.daoSession.getEOrderDao().update(ee);
            }
        }
    }

}
