/*
 * Reads and writes order records through the greenDAO session obtained from the injected database
 * controller. Session-scoped reads run the same query twice, first for the session's own id and
 * then for the id returned by getDistributor(), and append the second result to the first. Many
 * methods then filter in memory (municipality, missing coordinates, notes) and re-sort by
 * transaction id, so the database ordering only decides ties. Grouping methods collapse orders
 * into days, municipalities or dispatch groups; where a filter argument appears, 0 selects the
 * shipping date and any other value selects the dispatch date. Writes (status changes, note
 * acknowledgement, deletion) are persisted on the spot, and the sync helpers turn rows flagged for
 * sync into key/value maps.
 */
package com.zalmerel.distributor.persistence.repository.model;

import android.text.format.DateFormat;
import android.util.Pair;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.domain.DDispatchGroup;
import com.zalmerel.distributor.persistence.domain.DDispatchItem;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrderDao;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IOrderRepository;
import com.zalmerel.distributor.view.activity.order.DDispatchGroupSorter;
import com.zalmerel.distributor.view.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Stateless apart from the controller reference. Every call goes back to the DAO, so results
 * always reflect the database at call time, and returned lists are never cached between calls.
 */
public class OrderDataRepository  implements IOrderRepository {
    /**
     * Source of the DAO session. Each method asks it for getDaoSession() again rather than holding
     * a session, so a controller that swaps sessions is picked up on the next call.
     */
    private IDatabaseController database;

    public OrderDataRepository(IDatabaseController database) {
        // The controller is stored as given, with no null check, so a null controller only fails
        // on the first repository call.
        this.database = database;
    }

    @Override
    public void create(EOrder record) {
        // Inserts the record as a new row with whatever DistributorId it carries. That owner
        // column is what every session-scoped query below matches on, so it decides which sessions
        // will ever see this order.
        this.database.getDaoSession().getEOrderDao().insert(record);
    }

    @Override
    public List<EOrder> all() {
        // Unscoped: returns every order of every owner, unlike the session overload below.
        return this.database.getDaoSession().getEOrderDao().loadAll();
    }

    @Override
    public List<EOrder> all(IDistributor session) {
        // Own orders come first and distributor-owned orders are appended after them. If getId()
        // and getDistributor() are the same value, each matching row appears twice in the returned
        // list.
        List<EOrder> records = this.database.getDaoSession().getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(session.getId())).list();
        // The second query is skipped when the session has no distributor, so a standalone session
        // sees only its own rows.
        if (session.getDistributor() != null) {
            records.addAll(this.database.getDaoSession().getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(session.getDistributor())).list());
        }
        return records;
    }

    @Override
    public EOrder byPrimaryKey(Long id) {
        // Looks up by the row primary key (Id), which is a different column from TransationID, and
        // ignores ownership. The DAO's load gives null when no row has that key.
        return this.database.getDaoSession().getEOrderDao().load(id);
    }

    @Override
    public Boolean update(EOrder record) {
        // Any exception from the DAO is swallowed and reported as false; callers get no detail
        // about why the update failed.
        try {
            this.database.getDaoSession().getEOrderDao().update(record);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public Boolean delete(Long id) {
        // Deletes by row primary key, not by transaction id; contrast delete(Long, IDistributor),
        // which resolves the transaction id first. Any failure is reported as false.
        try {
            this.database.getDaoSession().getEOrderDao().deleteByKey(id);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public EOrder byTransactionID(Long transactionID) {
        // Unscoped by owner. greenDAO's unique() returns null when nothing matches and throws when
        // more than one row shares the transaction id, so this relies on transaction ids being
        // unique across all owners.
        return this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.TransationID.eq(transactionID))
                                .build()
                                    .unique();
    }

    @Override
    public Integer getPending(IDistributor session) {
        // Counts the same set orderSync returns, but by loading full rows and testing the flag in
        // memory.
        List<EOrder> temps = all(session);
        Integer size = 0;
        for (EOrder eo : temps) {
            // getSync() is unboxed here, so every order in scope must have a non-null sync flag
            // for the count to complete.
            if (eo.getSync()) {
                size++;
            }
        }
        return size;
    }

    @Override
    public List<EOrder> getOrders(IDistributor session, Long action, String municipality) {
        // Filters by state unless the action is ORDER_HISTORY, in which case every state is
        // included; municipality is always matched afterwards in memory.
        List<EOrder> list = null;
        // equals, not ==, is required because action is a boxed Long; two equal Long objects
        // outside the small cached range are different references.
        if (action.equals( Utils.ORDER_HISTORY)) {
            list = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()))
                                .orderAsc(EOrderDao.Properties.Shipping)
                                    .list();
            // Distributor-owned orders are appended after the own orders; both parts are ordered
            // by Shipping only within themselves.
            list.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                    .orderAsc(EOrderDao.Properties.Shipping)
                    .list());
        } else {
            // Same pair of queries as above with an extra State condition equal to the action
            // value.
            list = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(action))
                                .orderAsc(EOrderDao.Properties.Shipping)
                                    .list();
            list.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(action))
                    .orderAsc(EOrderDao.Properties.Shipping)
                    .list());
        }
        // The municipality filter runs in Java rather than in SQL so it can ignore case.
        List<EOrder> orders = new ArrayList<>();
        for (EOrder e : list) {
            // Case-insensitive exact match: municipality "Centro" matches stored names "centro"
            // and "CENTRO" but not "Centro Norte". Both the stored name and the argument must be
            // non-null.
            if (e.getMunicipalityName().toLowerCase().equals(municipality.toLowerCase())) {
                orders.add(e);
            }
        }
        // Collections.sort is stable, so after this re-sort the Shipping ordering from the queries
        // survives only among orders with equal transaction ids.
        Collections.sort(orders, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return orders;
    }

    @Override
    public List<Date> getGroupDate(IDistributor session, Long status, Integer filter) {
        List<EOrder> list;
        // filter is unboxed here, so it must not be null; 0 means group by Shipping, anything else
        // by Dispatch, and the same test is repeated in the loop below.
        if (filter == 0) {
            // ORDER_HISTORY drops the State condition so orders in every state contribute dates.
            if (status.equals(Utils.ORDER_HISTORY)) {
                list = this.database.getDaoSession()
                        .getEOrderDao()
                        .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()))
                        .orderDesc(EOrderDao.Properties.Shipping)
                        .build()
                        .list();
                list.addAll(this.database.getDaoSession()
                        .getEOrderDao()
                        .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                        .orderDesc(EOrderDao.Properties.Shipping)
                        .build()
                        .list());
            } else {
                list = this.database.getDaoSession()
                        .getEOrderDao()
                        .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status))
                        .orderDesc(EOrderDao.Properties.Shipping)
                        .build()
                        .list();
                list.addAll(this.database.getDaoSession()
                        .getEOrderDao()
                        .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status))
                        .orderDesc(EOrderDao.Properties.Shipping)
                        .build()
                        .list());
            }
        } else {
            // Dispatch branch: identical queries to the shipping branch but ordered descending by
            // Dispatch instead.
            if (status.equals(Utils.ORDER_HISTORY)) {
                list = this.database.getDaoSession()
                        .getEOrderDao()
                        .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()))
                        .orderDesc(EOrderDao.Properties.Dispatch)
                        .build()
                        .list();
                list.addAll(this.database.getDaoSession()
                        .getEOrderDao()
                        .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                        .orderDesc(EOrderDao.Properties.Dispatch)
                        .build()
                        .list());
            } else {
                list = this.database.getDaoSession()
                        .getEOrderDao()
                        .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status))
                        .orderDesc(EOrderDao.Properties.Dispatch)
                        .build()
                        .list();
                list.addAll(this.database.getDaoSession()
                        .getEOrderDao()
                        .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status))
                        .orderDesc(EOrderDao.Properties.Dispatch)
                        .build()
                        .list());
            }
        }

        // groups holds the first raw Date seen for each day, and dates holds the matching
        // "yyyy-MM-dd" keys in the same order, so the two lists have equal length and
        // index-aligned entries.
        List<Date> groups = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        for (EOrder eOrder : list) {
            // Days are compared by formatted string, not by millisecond value. Orders at 09:00 and
            // 17:30 of the same day both produce the same key, so only the first one encountered
            // adds an entry. The list is the own part followed by the distributor part, each
            // newest-first, so the combined result is not globally sorted.
            if (dates.indexOf((DateFormat.format("yyyy-MM-dd", (filter == 0)?eOrder.getShipping():eOrder.getDispatch())).toString()) == -1) {
                dates.add((DateFormat.format("yyyy-MM-dd", (filter == 0)?eOrder.getShipping():eOrder.getDispatch())).toString());
                // The stored Date keeps its time of day; callers that need a day boundary have to
                // normalise it themselves.
                groups.add((filter == 0)?eOrder.getShipping():eOrder.getDispatch());
            }
        }

        return groups;
    }

    @Override
    public List<Pair<String, String>> getGroupMunicipality(IDistributor session, Long status) {
        List<EOrder> list;
        if (status.equals(Utils.ORDER_HISTORY)) {
            list = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()))
                                .build()
                                    .list();
            list.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                                .build()
                                    .list());
        } else {
            list = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status))
                                .build()
                                    .list();
            list.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status))
                    .build()
                    .list());
        }

        List<Pair<String, String>> groups = new ArrayList<>();
        List<String> indexs = new ArrayList<>();
        for (EOrder eo : list) {
            // Deduplication ignores case, so "Centro" and "CENTRO" collapse into one pair. The
            // pair keeps the spelling and province of whichever order came first, own orders
            // before distributor-owned ones.
            if (indexs.indexOf(eo.getMunicipalityName().toLowerCase()) == -1) {
                indexs.add(eo.getMunicipalityName().toLowerCase());
                groups.add(Pair.create(eo.getProvinceName(), eo.getMunicipalityName()));
            }
        }

        // This sort uses plain compareTo on the municipality, which is case-sensitive, although
        // deduplication ignored case; "Zona" sorts before "abasto" because uppercase letters order
        // first.
        Collections.sort(groups, (o1, o2) -> (o1.second.compareTo(o2.second)));
        return groups;
    }

    @Override
    public List<Pair<String, String>> getGroupMunicipality(IDistributor session, Long status, Long dispatch) {
        List<EOrder> list;
        // ORDER_HISTORY keeps every state, but the dispatch condition applies in both branches.
        if (status.equals(Utils.ORDER_HISTORY)) {
            list = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.IdDispatch.eq(dispatch))
                                .build()
                                    .list();
            list.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatch))
                    .build()
                    .list());
        } else {
            list = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.IdDispatch.eq(dispatch))
                                .build()
                                    .list();
            list.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.IdDispatch.eq(dispatch))
                    .build()
                    .list());
        }

        List<Pair<String, String>> groups = new ArrayList<>();
        List<String> indexs = new ArrayList<>();
        for (EOrder eo : list) {
            // Same case-insensitive first-wins deduplication as the overload above, applied to the
            // dispatch-restricted list.
            if (indexs.indexOf(eo.getMunicipalityName().toLowerCase()) == -1) {
                indexs.add(eo.getMunicipalityName().toLowerCase());
                groups.add(Pair.create(eo.getProvinceName(), eo.getMunicipalityName()));
            }
        }

        Collections.sort(groups, (o1, o2) -> (o1.second.compareTo(o2.second)));
        return groups;
    }

    @Override
    public List<Date> getGroupDateLatLng(IDistributor session, Long status, Integer filter) {
        List<EOrder> list;
        if (filter == 0) {
            // Lat and Lng must each be both non-null and non-empty; an order missing either one is
            // left out of the date groups.
            list = this.database.getDaoSession()
                            .getEOrderDao()
                            .queryBuilder()
                                .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                                    .orderDesc(EOrderDao.Properties.Shipping)
                                        .build()
                                            .list();
            list.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                    .orderDesc(EOrderDao.Properties.Shipping)
                    .build()
                    .list());
        } else {
            list = this.database.getDaoSession()
                        .getEOrderDao()
                            .queryBuilder()
                                .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                                    .orderDesc(EOrderDao.Properties.Dispatch)
                                        .build()
                                            .list();
            list.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                    .orderDesc(EOrderDao.Properties.Dispatch)
                    .build()
                    .list());
        }

        // Deduplication is identical to getGroupDate: one raw Date per "yyyy-MM-dd" key, first
        // occurrence wins.
        List<Date> groups = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        for (EOrder eOrder : list) {
            if (dates.indexOf((DateFormat.format("yyyy-MM-dd", (filter == 0)?eOrder.getShipping():eOrder.getDispatch())).toString()) == -1) {
                dates.add((DateFormat.format("yyyy-MM-dd", (filter == 0)?eOrder.getShipping():eOrder.getDispatch())).toString());
                groups.add((filter == 0)?eOrder.getShipping():eOrder.getDispatch());
            }
        }

        return groups;
    }

    @Override
    public List<EOrder> getOrders(IDistributor session, Long status, Date date, Integer filter) {

        List<EOrder> orders;
        // Four query shapes arise from the two switches: which date column is range-checked, and
        // whether State is constrained (it is not when status is ORDER_HISTORY).
        if (filter == 0) {
            if (status.equals(Utils.ORDER_HISTORY)) {
                // Each query orders by municipality name, but that order is replaced by the
                // transaction-id sort at the end and only survives among equal transaction ids.
                orders = this.database.getDaoSession().getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.Shipping.ge(Utils.startDate(date)), EOrderDao.Properties.Shipping.le(Utils.endDate(date)))
                        .orderAsc(EOrderDao.Properties.MunicipalityName)
                            .build()
                                .list();
                orders.addAll(this.database.getDaoSession().getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.Shipping.ge(Utils.startDate(date)), EOrderDao.Properties.Shipping.le(Utils.endDate(date)))
                        .orderAsc(EOrderDao.Properties.MunicipalityName)
                        .build()
                        .list());
            } else {
                orders = this.database.getDaoSession().getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Shipping.ge(Utils.startDate(date)), EOrderDao.Properties.Shipping.le(Utils.endDate(date)))
                            .orderAsc(EOrderDao.Properties.MunicipalityName)
                                .build()
                                    .list();
                orders.addAll(this.database.getDaoSession().getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Shipping.ge(Utils.startDate(date)), EOrderDao.Properties.Shipping.le(Utils.endDate(date)))
                        .orderAsc(EOrderDao.Properties.MunicipalityName)
                        .build()
                        .list());
            }
        } else {
            if (status.equals(Utils.ORDER_HISTORY)) {
                orders = this.database.getDaoSession().getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)), EOrderDao.Properties.Dispatch.le(Utils.endDate(date)))
                        .orderAsc(EOrderDao.Properties.MunicipalityName)
                        .build()
                        .list();
                orders.addAll(this.database.getDaoSession().getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)), EOrderDao.Properties.Dispatch.le(Utils.endDate(date)))
                        .orderAsc(EOrderDao.Properties.MunicipalityName)
                        .build()
                        .list());
            } else {
                orders = this.database.getDaoSession().getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)), EOrderDao.Properties.Dispatch.le(Utils.endDate(date)))
                            .orderAsc(EOrderDao.Properties.MunicipalityName)
                                .build()
                                    .list();
                orders.addAll(this.database.getDaoSession().getEOrderDao().queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)), EOrderDao.Properties.Dispatch.le(Utils.endDate(date)))
                        .orderAsc(EOrderDao.Properties.MunicipalityName)
                        .build()
                        .list());
            }
        }

        // Final order is ascending transaction id across the own and distributor parts combined.
        Collections.sort(orders, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return orders;
    }

    @Override
    public List<EOrder> getOrdersUnConfirm(IDistributor session, Long status, Date date) {
        List<EOrder> list = this.database.getDaoSession()
                .getEOrderDao()
                    .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Shipping.ge(Utils.startDate(date)), EOrderDao.Properties.Shipping.le(Utils.endDate(date)))
                            .orderAsc(EOrderDao.Properties.DeliveryOrder)
                                .build()
                                    .list();
        list.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Shipping.ge(Utils.startDate(date)), EOrderDao.Properties.Shipping.le(Utils.endDate(date)))
                .orderAsc(EOrderDao.Properties.DeliveryOrder)
                .build()
                .list());
        // The coordinate check is done in memory because it needs the null-or-empty test on either
        // field, which the query conditions here do not express.
        List<EOrder> result = new ArrayList<>();
        for (EOrder ep : list) {
            Boolean yes = false;
            // Null is tested before isEmpty() so the emptiness check never dereferences a missing
            // value. An order with Lat "10.5" and an empty Lng is still included, because one
            // unusable field is enough.
            if (ep.getLng() == null || ep.getLat() == null) {
                yes = true;
            } else if (ep.getLat().isEmpty() || ep.getLng().isEmpty()) {
                yes = true;
            }
            if (yes) {
                result.add(ep);
            }
        }

        // The DeliveryOrder sort from the queries is superseded here and only breaks ties between
        // equal transaction ids.
        Collections.sort(result, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return result;
    }

    @Override
    public List<EOrder> getOrdersPlotting(IDistributor session, Long status, Date date) {
        List<EOrder> list = this.database.getDaoSession()
                .getEOrderDao()
                    .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Shipping.ge(Utils.startDate(date)), EOrderDao.Properties.Shipping.le(Utils.endDate(date)), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                            .orderDesc(EOrderDao.Properties.PriorityOrder)
                                .build()
                                    .list();
        list.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Shipping.ge(Utils.startDate(date)), EOrderDao.Properties.Shipping.le(Utils.endDate(date)), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                .orderDesc(EOrderDao.Properties.PriorityOrder)
                .build()
                .list());

        // PriorityOrder from the query survives only among equal transaction ids after this stable
        // sort.
        Collections.sort(list, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return list;
    }

    @Override
    public List<EOrder> getOrdersPlotting(IDistributor session, Long status) {
        List<EOrder> list = this.database.getDaoSession()
                .getEOrderDao()
                    .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                            .orderDesc(EOrderDao.Properties.PriorityOrder)
                                .build()
                                    .list();
        list.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                .orderDesc(EOrderDao.Properties.PriorityOrder)
                .build()
                .list());

        Collections.sort(list, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return list;
    }

    @Override
    public List<EOrder> getOrdersPlotting(IDistributor session) {
        List<EOrder> list = this.database.getDaoSession()
                .getEOrderDao()
                    .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                            .orderDesc(EOrderDao.Properties.PriorityOrder)
                                .build()
                                    .list();
        list.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                .orderDesc(EOrderDao.Properties.PriorityOrder)
                .build()
                .list());

        Collections.sort(list, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return list;
    }

    @Override
    public EOrder getOrder(Long orderId, IDistributor session) {
        List<EOrder> orders = this.database.getDaoSession()
                            .getEOrderDao()
                                .queryBuilder()
                                    .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(session.getId()))
                                        .list();
        orders.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                .list());
        // Returns null rather than throwing when neither owner has the order.
        if (orders.isEmpty()) {
            return null;
        }
        // When both queries match, the session's own order wins because it was added first.
        return orders.get(0);
    }

    @Override
    public LinkedList<EOrder> orderSync(IDistributor session) {
        List<EOrder> le = this.database.getDaoSession()
                .getEOrderDao()
                    .queryBuilder()
                        .where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(session.getId()))
                            .list();
        le.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                .list());
        // The early return yields a fresh empty list, so callers always receive a non-null list
        // they can add to.
        if (le.isEmpty()) {
            return new LinkedList<>();
        }
        LinkedList<EOrder> lk = new LinkedList<>();
        for (EOrder eo : le) {
            lk.add(eo);
        }
        return lk;
    }

    @Override
    public List<DDispatchGroup> dispatchGroup(IDistributor session, Integer filter, Long status) {
        List<DDispatchGroup> arrays = new ArrayList<>();
        List<EOrder> orders;
        // ORDER_HISTORY again removes the State condition so every state is grouped.
        if (status.equals(Utils.ORDER_HISTORY)) {
            orders = this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getId()))
                    .build()
                    .list();
            orders.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                    .build()
                    .list());
        } else {
            orders = this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(status))
                    .build()
                    .list();
            orders.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(status))
                    .build()
                    .list());
        }

        // Worked example with filter 0: orders A (day 1, dispatch 7), B (day 1, dispatch 7) and C
        // (day 1, dispatch 9) yield one group for day 1 with item 7 holding [A, B] and item 9
        // holding [C]. Both lookups are linear scans, so the cost grows with orders times groups.
        for (int i = 0; i < orders.size(); i++) {
            EOrder e = orders.get(i);

            int index = this.indexOf(arrays, e, filter);
            if (index == -1) {
                DDispatchGroup dp = new DDispatchGroup();
                // The group date is the first order's raw timestamp, time of day included; indexOf
                // normalises it with Utils.startDate on every comparison.
                dp.date = (filter == 0)?e.getShipping():e.getDispatch();
                // providerId is always the session's own id, even when the group was created from
                // a distributor-owned order.
                dp.providerId = session.getId();
                DDispatchItem dDispatchItem = new DDispatchItem();
                dDispatchItem.id = e.getIdDispatch();
                dDispatchItem.orderIds.add(e.getTransationID());
                dp.items.add(dDispatchItem);
                arrays.add(dp);
            } else {
                int indexOfDispatch = indexOfDispatch(arrays.get(index).items, e.getIdDispatch());
                if (indexOfDispatch == -1) {
                    DDispatchItem dDispatchItem = new DDispatchItem();
                    dDispatchItem.id = e.getIdDispatch();
                    dDispatchItem.orderIds.add(e.getTransationID());
                    arrays.get(index).items.add(dDispatchItem);
                } else {
                    // Transaction ids are appended in query order, own orders before
                    // distributor-owned ones, without sorting.
                    arrays.get(index).items.get(indexOfDispatch).orderIds.add(e.getTransationID());
                }
            }
        }

        // Group order is decided entirely by DDispatchGroupSorter; items and order ids inside each
        // group keep their insertion order.
        Collections.sort(arrays, new DDispatchGroupSorter());

        return arrays;
    }

    /**
     * Linear search for the item whose dispatch id equals the given one; returns its position or
     * -1 when none matches.
     */
    private Integer indexOfDispatch(List<DDispatchItem> arrays, Long dispatchId) {
        Integer index = -1;
        for (int i = 0; i < arrays.size(); i++) {
            // id.equals is called on the stored item id, so a stored id must be non-null; the
            // argument may be null and then simply never matches.
            if (arrays.get(i).id.equals(dispatchId)) {
                index = i;
                // Setting i to the size ends the loop after the first match, so the first matching
                // position is returned.
                i = arrays.size();
            }
        }
        return index;
    }

    /**
     * Finds the group on the same day as the order, comparing the Utils.startDate values of the
     * group date and of the order's shipping (filter 0) or dispatch date.
     */
    private Integer indexOf(List<DDispatchGroup> arrays, EOrder e, Integer filter) {
        Integer index = -1;
        for (int i = 0; i < arrays.size(); i++) {
            // getTime() values are compared as primitive longs, so two normalised dates match
            // exactly when they denote the same instant, without relying on Date.equals.
            if (Utils.startDate(arrays.get(i).date).getTime() == Utils.startDate((filter == 0)?e.getShipping():e.getDispatch()).getTime()) {
                index = i;
                i = arrays.size();
            }
        }
        return index;
    }

    @Override
    public List<EOrder> getOrdersByDispatch(IDistributor session, Long dispatchId, Long state) {
        List<EOrder> records;

        if (state.equals(Utils.ORDER_HISTORY)) {
            records = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.IdDispatch.eq(dispatchId))
                                .build()
                                    .list();
            records.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId))
                    .build()
                    .list());
        } else {
            records = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state))
                                .build()
                                    .list();
            records.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state))
                    .build()
                    .list());
        }

        Collections.sort(records, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return records;
    }

    @Override
    public List<EOrder> getOrdersByDispatch(IDistributor session, Long dispatchId, Long state, List<Long> arrays) {
        List<EOrder> orders;

        if (state.equals(Utils.ORDER_HISTORY)) {
            orders = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                                .build()
                                    .list();
            orders.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                    .build()
                    .list());
        } else {
            orders = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                                .build()
                                    .list();
            orders.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                    .build()
                    .list());
        }

        Collections.sort(orders, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return orders;
    }

    @Override
    public List<EOrder> getOrdersByDispatch(IDistributor session, Long dispatchId, String municipality, Long state, List<Long> arrays) {
        List<EOrder> records;

        if (state.equals(Utils.ORDER_HISTORY)) {
            records = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                                .build()
                                    .list();
            records.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.TransationID.in(arrays))
                    .build()
                    .list());
        } else {
            records = this.database.getDaoSession()
                    .getEOrderDao()
                        .queryBuilder()
                            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                                .build()
                                    .list();
            records.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatchId), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.TransationID.in(arrays))
                    .build()
                    .list());
        }

        List<EOrder> orders = new ArrayList<>();

        for (int i = 0; i < records.size(); i++) {
            EOrder e = records.get(i);
            // Same in-memory rule as getOrders(session, action, municipality): whole-name equality
            // ignoring case, with non-null names required on both sides.
            if (e.getMunicipalityName().toLowerCase().equals(municipality.toLowerCase())) {
                orders.add(e);
            }
        }

        Collections.sort(orders, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return orders;
    }

    @Override
    public List<Long> getAssignedOrders(IDistributor session) {
        List<EOrder> orders = this.database.getDaoSession()
                                .getEOrderDao()
                                    .queryBuilder()
                                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                                            .build()
                                                .list();
        // Guarded like all(session): without a distributor only the session's own assigned orders
        // are returned.
        if (session.getDistributor() != null) {
            orders.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                    .build()
                    .list());
        }
        List<Long> ids = new ArrayList<>();
        for (EOrder e : orders) {
            ids.add(e.getTransationID());
        }
        return ids;
    }

    @Override
    public List<EOrder> getNotes(IDistributor session) {
        List<EOrder> orders = new ArrayList<>();
        List<EOrder> records = this.database.getDaoSession()
                .getEOrderDao()
                    .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                            .orderDesc(EOrderDao.Properties.TransationID)
                                .build()
                                    .list();
        if (session.getDistributor() != null) {
            records.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                    .orderDesc(EOrderDao.Properties.TransationID)
                    .build()
                    .list());
        }
        // The null check comes before isEmpty(), so orders with no note and orders with an empty
        // note are both skipped.
        for (EOrder e : records) {
            if (e.getNote() != null) {
                if (!e.getNote().isEmpty()) {
                    orders.add(e);
                }
            }
        }
        return orders;
    }

    @Override
    public Integer getSizeNotes(IDistributor session) {
        List<EOrder> records = this.database.getDaoSession()
                .getEOrderDao()
                    .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                            .build()
                                .list();
        if (session.getDistributor() != null) {
            records.addAll(this.database.getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                    .build()
                    .list());
        }
        Integer size = 0;
        for (EOrder e : records) {
            if (e.getNote() != null) {
                if (!e.getNote().isEmpty()) {
                    size++;
                }
            }
        }
        return size;
    }

    @Override
    public void noteObserved(IDistributor session) {
        List<EOrder> records = this.database.getDaoSession()
            .getEOrderDao()
            .queryBuilder()
            .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
            .build()
            .list();
        if (session.getDistributor() != null) {
            records.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER), EOrderDao.Properties.Observed.eq(false))
                .build()
                .list());
        }
        for (EOrder e : records) {
            if (e.getNote() != null) {
                if (!e.getNote().isEmpty()) {
                    // The flag is changed on the loaded entity and then written back, so the
                    // entity instances already held by the session see the new value as well as
                    // the database.
                    e.setObserved(true);
                    this.database.getDaoSession().getEOrderDao().update(e);
                }
            }
        }
    }

    @Override
    public List<Long> getAllDispatch(IDistributor session) {
        List<EOrder> temp = this.database.getDaoSession().getEOrderDao().queryBuilder()
            .where(EOrderDao.Properties.DistributorId.eq(session.getId()))
            .build()
            .list();
        temp.addAll(this.database.getDaoSession().getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                .build()
                .list());

        List<Long> dispatch = new ArrayList<>();
        for (EOrder eo : temp) {
            // ArrayList.indexOf compares with equals and also finds null, so a null dispatch id is
            // kept at most once; the scan makes this quadratic in the number of orders.
            if (dispatch.indexOf(eo.getIdDispatch()) == -1) {
                dispatch.add(eo.getIdDispatch());
            }
        }

        return dispatch;
    }

    @Override
    public List<EOrder> getOrdersByDate(IDistributor session, Date date, Integer option) {
        List<EOrder> orders = this.database.getDaoSession().getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(session.getId()), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                .build()
                .list();
        orders.addAll(this.database.getDaoSession().getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()), EOrderDao.Properties.Lat.isNotNull(), EOrderDao.Properties.Lat.notEq(""), EOrderDao.Properties.Lng.isNotNull(), EOrderDao.Properties.Lng.notEq(""))
                .build()
                .list());
        List<EOrder> list = new ArrayList<>();
        // Day matching is done in memory over every geolocated order in scope, not in the query.
        for (EOrder e : orders) {
            Date d = e.getDispatch();
            if (option == 1) {
                d = e.getShipping();
            }
            // Only the stored date is normalised with Utils.startDate; date is compared as given,
            // so the caller must pass a value already in the form Utils.startDate produces,
            // otherwise nothing matches.
            if (date.getTime() == Utils.startDate(d).getTime()) {
                list.add(e);
            }
        }

        Collections.sort(list, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return list;
    }

    @Override
    public List<EOrder> getOrders(IDistributor session) {
        List<EOrder> records = this.database.getDaoSession()
                .getEOrderDao()
                    .queryBuilder()
                        .where(EOrderDao.Properties.DistributorId.eq(session.getId()))
                            .orderAsc(EOrderDao.Properties.Shipping)
                                .list();
        records.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                .orderAsc(EOrderDao.Properties.Shipping)
                .list());

        Collections.sort(records, (o1,o2) -> (o1.getTransationID().compareTo(o2.getTransationID())));
        return records;
    }

    @Override
    public void upOrderStatus(Long orderId, Long status, IDistributor session) {
        List<EOrder> orders = this.database.getDaoSession()
            .getEOrderDao()
            .queryBuilder()
            .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(session.getId()))
            .build()
            .list();
        orders.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                .build()
                .list());

        for (EOrder ee : orders) {
            // CANCEL_ORDER is not stored as a state: the matching rows are deleted, so a cancelled
            // order disappears from every query here, history included.
            if (status.equals(Utils.CANCEL_ORDER)) {
                this.database.getDaoSession().delete(ee);
            } else {
                // Any other status is written into State and persisted immediately, row by row.
                ee.setState(status);
                this.database.getDaoSession().getEOrderDao().update(ee);
            }
        }
    }

    @Override
    public void delete(Long orderId, IDistributor session) {
        List<EOrder> orders = this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(session.getId()))
                .build()
                .list();
        orders.addAll(this.database.getDaoSession()
                .getEOrderDao()
                .queryBuilder()
                .where(EOrderDao.Properties.TransationID.eq(orderId), EOrderDao.Properties.DistributorId.eq(session.getDistributor()))
                .build()
                .list());

        for (EOrder ee : orders) {
            this.database.getDaoSession().getEOrderDao().deleteByKey(ee.getId());
        }
    }

    @Override
    public Long getDeliveryVoucher(IDistributor session) {
        Long size = 0L;
        size += (long)this.database
            .getDaoSession()
            .getEOrderDao()
            .queryBuilder()
            .where(EOrderDao.Properties.DistributorId.eq(session.getId())
                , EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
            .list()
            .size();
        // Guarded like all(session), so a session without a distributor counts only its own
        // assigned orders.
        if (session.getDistributor() != null) {
            size += (long)this.database
                    .getDaoSession()
                    .getEOrderDao()
                    .queryBuilder()
                    .where(EOrderDao.Properties.DistributorId.eq(session.getDistributor())
                            , EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER))
                    .list()
                    .size();
        }
        return size;
    }

    @Override
    public LinkedList<HashMap<String, Object>> getPendingOrderSync(IDistributor session) {

        LinkedList<HashMap<String, Object>> result = new LinkedList<>();

        List<EOrder> orders = this.database.getDaoSession().getEOrderDao().queryBuilder()
                .where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(session.getId())).list();
        // Any exception from the distributor query is ignored, so the result then contains only
        // the session's own pending orders.
        try {
            orders.addAll(this.database.getDaoSession().getEOrderDao().queryBuilder()
                    .where(EOrderDao.Properties.Sync.eq(true), EOrderDao.Properties.DistributorId.eq(session.getDistributor())).list());
        } catch (Exception e) { }

        for (EOrder ed : orders) {
            HashMap<String, Object> it = new HashMap<>();
            it.put("id", ed.getTransationID());
            it.put("type", "order");
            it.put("action", "confirmed_order");
            it.put("entity", "order");
            it.put("entity_id", ed.getTransationID());
            result.add(it);
        }
        return result;
    }

    @Override
    public LinkedList<HashMap<String, Object>> getPendingByOrderSync(Long orderId) {
        LinkedList<HashMap<String, Object>> result = new LinkedList<>();
        List<EAnnotationOrder> annotationOrders = this.database.getDaoSession().getEAnnotationOrderDao().queryBuilder()
                .where(EAnnotationOrderDao.Properties.Sync.eq(true), EAnnotationOrderDao.Properties.OrderId.eq(orderId)).list();
        for (EAnnotationOrder en : annotationOrders) {
            HashMap<String, Object> it = new HashMap<>();
            it.put("id", en.getOrderId());
            it.put("entity_id", en.getId());
            it.put("type", "annotation");
            it.put("entity", "annotation_order");
            // The type is compared with == against the Utils annotation constants; a type matching
            // none of the four branches still yields a descriptor, just without an "action" key.
            if (en.getType() == Utils.AUDIO_ANNOTATION) {
                it.put("action", "annotation_audio");
            } else if (en.getType() == Utils.GPS_ANNOTATION) {
                it.put("action", "annotation_gps");
            } else if (en.getType() == Utils.IMAGE_ANNOTATION) {
                it.put("action", "annotation_image");
            } else if (en.getType() == Utils.OBSERVATION_ANNOTATION) {
                it.put("action", "annotation_observation");
            }
            result.add(it);
        }
        return result;
    }
}
