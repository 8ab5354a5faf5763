package com.zalmerel.distributor.logic.controller;
import android.text.format.DateFormat;
import android.util.Pair;
import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.DaoSession;
import com.zalmerel.distributor.persistence.entities.EBank;
import com.zalmerel.distributor.persistence.entities.EOrder;
import com.zalmerel.distributor.persistence.entities.EOrderDao;
import com.zalmerel.distributor.persistence.entities.ERemittance;
import com.zalmerel.distributor.persistence.entities.ERemittanceDao;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.view.common.Utils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DatabaseController implements IDatabaseController {


    DaoSession daoSession;

    /**
     * Collects the distinct calendar days that orders fall on, for the given distributor and, when
     * getSession returns one, for the distributor it links to. A filter of 0 groups by Shipping;
     * any other value groups by Dispatch. A null filter or state throws on unboxing or on the
     * equals call.
     */
    private List<Date> getGroupDate(Long distributor, Long state, Integer filter) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (filter == 0) {
            // Utils.ORDER_HISTORY is not a real state value here. It means "every state", so the
            // State condition is left out of the query.
            if (state.equals(Utils.ORDER_HISTORY))
                eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor)).orderDesc(EOrderDao.Properties.Shipping).build().list();
            else
                eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.State.eq(state)).orderDesc(EOrderDao.Properties.Shipping).build().list();
            // The linked distributor's orders are appended after the first query's results, not
            // merged with them. The combined list is therefore in descending order within each
            // half only.
            if (u != null) {
                if (state.equals(Utils.ORDER_HISTORY))
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor())).orderDesc(EOrderDao.Properties.Shipping).build().list());
                else
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.State.eq(state)).orderDesc(EOrderDao.Properties.Shipping).build().list());
            }
        } else {
            if (state.equals(Utils.ORDER_HISTORY))
                eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor)).orderDesc(EOrderDao.Properties.Dispatch).build().list();
            else
                eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.State.eq(state)).orderDesc(EOrderDao.Properties.Dispatch).build().list();
            if (u != null) {
                if (state.equals(Utils.ORDER_HISTORY))
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor())).orderDesc(EOrderDao.Properties.Dispatch).build().list());
                else
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.State.eq(state)).orderDesc(EOrderDao.Properties.Dispatch).build().list());
            }
        }
        // The index list holds the day keys in parallel with dates, so indexOf keeps only the
        // first order seen for each day. For example, orders at 08:00 and 17:30 on the same day
        // yield one entry: the Date of whichever order came first, with its time kept. The lookup
        // is linear, so the loop is quadratic in the number of orders.
        List<Date> dates = new ArrayList<>();
        List<String> index = new ArrayList<>();
        for (EOrder eOrder : eOrders) {
            // Days are compared as "yyyy-MM-dd" strings in the device's default time zone. Two
            // timestamps that the same zone puts on one day collapse into a single entry. A null
            // Shipping or Dispatch value reaches DateFormat.format as it stands.
            if (index.indexOf(DateFormat.format("yyyy-MM-dd", (filter == 0 ? eOrder.getShipping() : eOrder.getDispatch())).toString()) == -1) {
                index.add(DateFormat.format("yyyy-MM-dd", (filter == 0 ? eOrder.getShipping() : eOrder.getDispatch())).toString());
                dates.add(filter == 0 ? eOrder.getShipping() : eOrder.getDispatch());
            }
        }
        return dates;
    }


    /**
     * Returns distinct (province, municipality) pairs for the orders in the given state, or in all
     * states for ORDER_HISTORY. The linked distributor's orders are included too.
     */
    private List<Pair<String, String>> getGroupMunicipality(Long distributor, Long state) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (state.equals(Utils.ORDER_HISTORY)) {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor)).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor())).build().list());
            }
        } else {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.State.eq(state)).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.State.eq(state)).build().list());
            }
        }
        List<Pair<String, String>> pairs = new ArrayList<>();
        List<String> index = new ArrayList<>();
        for (EOrder eo : eOrders) {
            // Municipalities are deduplicated case-insensitively, so "Centro" and "centro" count
            // once, and the first spelling seen is the one kept. The province is not part of the
            // key, so a name shared by two provinces keeps only the first province. A null
            // municipality name throws here.
            if (index.indexOf(eo.getMunicipalityName().toLowerCase()) == -1) {
                index.add(eo.getMunicipalityName().toLowerCase());
                pairs.add(Pair.create(eo.getProvinceName(), eo.getMunicipalityName()));
            }
        }
        // The sort uses the municipality name as stored and is case-sensitive, even though
        // deduplication ignored case. Uppercase names sort before lowercase ones.
        Collections.sort(pairs, (o1, o2) -> o1.second.compareTo(o2.second));
        return pairs;
    }


    /**
     * Same as the two-argument version, but restricted to orders whose IdDispatch matches
     * dispatch.
     */
    private List<Pair<String, String>> getGroupMunicipality(Long distributor, Long state, Long dispatch) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (state.equals(Utils.ORDER_HISTORY)) {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.IdDispatch.eq(dispatch)).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.IdDispatch.eq(dispatch)).build().list());
            }
        } else {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(distributor), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.IdDispatch.eq(dispatch)).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(EOrderDao.Properties.DistributorId.eq(u.getDistributor()), EOrderDao.Properties.State.eq(state), EOrderDao.Properties.IdDispatch.eq(dispatch)).build().list());
            }
        }
        List<Pair<String, String>> pairs = new ArrayList<>();
        List<String> index = new ArrayList<>();
        for (EOrder eo : eOrders) {
            if (index.indexOf(eo.getMunicipalityName().toLowerCase()) == -1) {
                index.add(eo.getMunicipalityName().toLowerCase());
                pairs.add(Pair.create(eo.getProvinceName(), eo.getMunicipalityName()));
            }
        }
        Collections.sort(pairs, (p1, p2) -> p1.second.compareTo(p2.second));
        return pairs;
    }

    /**
     * Like getGroupDate, but only counts orders whose Lat and Lng are both non-null and non-empty,
     * meaning orders that can be placed on a map. There is no ORDER_HISTORY shortcut here, so
     * state is always matched exactly.
     */
    private List<Date> getGroupDateLatLng(Long distributor, Long state, Integer filter) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (filter == 0) {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(distributor),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq("")
            ).orderDesc(EOrderDao.Properties.Shipping).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                        EOrderDao.Properties.State.eq(state),
                        EOrderDao.Properties.Lat.isNotNull(),
                        EOrderDao.Properties.Lat.notEq(""),
                        EOrderDao.Properties.Lng.isNotNull(),
                        EOrderDao.Properties.Lng.notEq("")
                ).orderDesc(EOrderDao.Properties.Shipping).build().list());
            }
        } else {
            eOrders = daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(distributor),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq("")
            ).orderDesc(EOrderDao.Properties.Dispatch).build().list();
            if (u != null) {
                eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                        EOrderDao.Properties.State.eq(state),
                        EOrderDao.Properties.Lat.isNotNull(),
                        EOrderDao.Properties.Lat.notEq(""),
                        EOrderDao.Properties.Lng.isNotNull(),
                        EOrderDao.Properties.Lng.notEq("")
                ).orderDesc(EOrderDao.Properties.Dispatch).build().list());
            }
        }
        List<Date> dates = new ArrayList<>();
        List<String> index = new ArrayList<>();
        for (EOrder eOrder : eOrders) {
            if (index.indexOf(DateFormat.format("yyyy-MM-dd", (filter == 0 ? eOrder.getShipping() : eOrder.getDispatch())).toString()) == -1) {
                index.add(DateFormat.format("yyyy-MM-dd", (filter == 0 ? eOrder.getShipping() : eOrder.getDispatch())).toString());
                dates.add(filter == 0 ? eOrder.getShipping() : eOrder.getDispatch());
            }
        }
        return dates;
    }

    /**
     * Returns the orders whose Shipping time (filter 0) or Dispatch time (otherwise) falls within
     * the day of date. That day runs from Utils.startDate to Utils.endDate, with both ends
     * inclusive.
     */
    private List<EOrder> getOrders(Long distributor, Long state, Date date, Integer filter) {
        List<EOrder> eOrders;
        IDistributor u = getSession(distributor);
        if (filter == 0) {
            if (state.equals(Utils.ORDER_HISTORY)) {
                eOrders = daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(distributor),
                        EOrderDao.Properties.Shipping.ge(Utils.startDate(date)),
                        EOrderDao.Properties.Shipping.le(Utils.endDate(date))
                ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list();
                if (u != null) {
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                            EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                            EOrderDao.Properties.Shipping.ge(Utils.startDate(date)),
                            EOrderDao.Properties.Shipping.le(Utils.endDate(date))
                    ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list());
                }
            } else {
                eOrders = daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(distributor),
                        EOrderDao.Properties.State.eq(state),
                        EOrderDao.Properties.Shipping.ge(Utils.startDate(date)),
                        EOrderDao.Properties.Shipping.le(Utils.endDate(date))
                ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list();
                if (u != null) {
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                            EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                            EOrderDao.Properties.State.eq(state),
                            EOrderDao.Properties.Shipping.ge(Utils.startDate(date)),
                            EOrderDao.Properties.Shipping.le(Utils.endDate(date))
                    ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list());
                }
            }
        } else {
            if (state.equals(Utils.ORDER_HISTORY)) {
                eOrders = daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(distributor),
                        EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)),
                        EOrderDao.Properties.Dispatch.le(Utils.endDate(date))
                ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list();
                if (u != null) {
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                            EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                            EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)),
                            EOrderDao.Properties.Dispatch.le(Utils.endDate(date))
                    ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list());
                }
            } else {
                eOrders = daoSession.getEOrderDao().queryBuilder().where(
                        EOrderDao.Properties.DistributorId.eq(distributor),
                        EOrderDao.Properties.State.eq(state),
                        EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)),
                        EOrderDao.Properties.Dispatch.le(Utils.endDate(date))
                ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list();
                if (u != null) {
                    eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                            EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                            EOrderDao.Properties.State.eq(state),
                            EOrderDao.Properties.Dispatch.ge(Utils.startDate(date)),
                            EOrderDao.Properties.Dispatch.le(Utils.endDate(date))
                    ).orderAsc(EOrderDao.Properties.MunicipalityName).build().list());
                }
            }
        }
        // This final sort decides the order returned, which is ascending transaction id. The
        // MunicipalityName ordering in the queries survives only among equal ids, because
        // Collections.sort is stable. A null transaction id throws here.
        Collections.sort(eOrders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return eOrders;
    }

    /**
     * Selects orders on the exact Shipping timestamp, not on a day range. It returns only those
     * lacking usable coordinates, meaning Lat or Lng is null or empty. It is the complement of
     * getOrdersPlotting(distributor, state, date) for the same inputs.
     */
    private List<EOrder> getOrdersUnConfirm(Long distributor, Long state, Date date) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.DistributorId.eq(distributor),
                EOrderDao.Properties.State.eq(state),
                EOrderDao.Properties.Shipping.eq(date)
        ).orderAsc(EOrderDao.Properties.DeliveryOrder).build().list();
        IDistributor d = getSession(distributor);
        if (d != null) {
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(d.getDistributor()),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Shipping.eq(date)
            ).orderAsc(EOrderDao.Properties.DeliveryOrder).build().list());
        }
        List<EOrder> questionedOrder = new ArrayList<>();
        Boolean yes;
        for (EOrder ep : eOrders) {
            yes = false;
            // The null checks come before isEmpty so that a missing coordinate is counted rather
            // than throwing.
            if (ep.getLng() == null || ep.getLat() == null || ep.getLat().isEmpty() || ep.getLng().isEmpty()) {
                yes = true;
            }
            if (yes) {
                questionedOrder.add(ep);
            }
        }
        // The output is sorted by transaction id, which replaces the DeliveryOrder ordering from
        // the queries except among equal ids.
        Collections.sort(questionedOrder, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return questionedOrder;
    }

    /**
     * Returns orders with both coordinates present, for one state and the exact Shipping
     * timestamp. The PriorityOrder ordering from the query is replaced by the sort on transaction
     * id below.
     */
    private List<EOrder> getOrdersPlotting(Long distributor, Long state, Date date) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.DistributorId.eq(distributor),
                EOrderDao.Properties.State.eq(state),
                EOrderDao.Properties.Shipping.eq(date),
                EOrderDao.Properties.Lat.isNotNull(),
                EOrderDao.Properties.Lat.notEq(""),
                EOrderDao.Properties.Lng.isNotNull(),
                EOrderDao.Properties.Lng.notEq("")
        ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list();
        IDistributor u = getSession(distributor);
        if (u != null) {
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Shipping.eq(date),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq("")
            ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list());
        }
        Collections.sort(eOrders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return eOrders;
    }

    /**
     * Same as above, without the Shipping constraint.
     */
    private List<EOrder> getOrdersPlotting(Long distributor, Long state) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.DistributorId.eq(distributor),
                EOrderDao.Properties.State.eq(state),
                EOrderDao.Properties.Lat.isNotNull(),
                EOrderDao.Properties.Lat.notEq(""),
                EOrderDao.Properties.Lng.isNotNull(),
                EOrderDao.Properties.Lng.notEq("")
        ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list();
        IDistributor u = getSession(distributor);
        if (u != null) {
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                    EOrderDao.Properties.State.eq(state),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq("")
            ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list());
        }
        Collections.sort(eOrders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return eOrders;
    }

    /**
     * Fixed to Utils.ASSIGNED_ORDER. Returns every mappable assigned order of this distributor and
     * of the linked one.
     */
    private List<EOrder> getOrdersPlotting(Long distributor) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.DistributorId.eq(distributor),
                EOrderDao.Properties.Lat.isNotNull(),
                EOrderDao.Properties.Lat.notEq(""),
                EOrderDao.Properties.Lng.isNotNull(),
                EOrderDao.Properties.Lng.notEq(""),
                EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER)
        ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list();
        IDistributor u = getSession(distributor);
        if (u != null) {
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor()),
                    EOrderDao.Properties.Lat.isNotNull(),
                    EOrderDao.Properties.Lat.notEq(""),
                    EOrderDao.Properties.Lng.isNotNull(),
                    EOrderDao.Properties.Lng.notEq(""),
                    EOrderDao.Properties.State.eq(Utils.ASSIGNED_ORDER)
            ).orderDesc(EOrderDao.Properties.PriorityOrder).build().list());
        }
        Collections.sort(eOrders, (o1, o2) -> o1.getTransationID().compareTo(o2.getTransationID()));
        return eOrders;
    }

    /**
     * If both distributors hold an order with this transaction id, the one belonging to the given
     * distributor is returned, because its results come first. Returns null when neither has a
     * match.
     */
    private EOrder getOrder(Long transationID, Long distributor) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.TransationID.eq(transationID),
                EOrderDao.Properties.DistributorId.eq(distributor)
        ).list();
        IDistributor u = getSession(distributor);
        if (u != null)
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.TransationID.eq(transationID),
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor())
            ).list());

        if (eOrders.isEmpty())
            return null;
        else
            return eOrders.get(0);
    }

    /**
     * The update is keyed on the entity's primary key, so eOrder must already be stored in the
     * database.
     */
    private void upOrder(EOrder eOrder) {
        daoSession.getEOrderDao().update(eOrder);
    }

    /**
     * Deletes every matching row under both distributors by primary key, so a transaction id
     * present twice is removed twice. When nothing matches, nothing is deleted.
     */
    private void delOrder(Long order, Long distributor) {
        List<EOrder> eOrders = daoSession.getEOrderDao().queryBuilder().where(
                EOrderDao.Properties.TransationID.eq(order),
                EOrderDao.Properties.DistributorId.eq(distributor)
        ).list();
        IDistributor u = getSession(distributor);
        if (u != null)
            eOrders.addAll(daoSession.getEOrderDao().queryBuilder().where(
                    EOrderDao.Properties.TransationID.eq(order),
                    EOrderDao.Properties.DistributorId.eq(u.getDistributor())
            ).list());
        for (EOrder ee : eOrders)
            daoSession.getEOrderDao().deleteByKey(ee.getId());
    }

    private ERemittance getRemittance(Long remittance) {
        // With greenDAO, unique() returns null when there is no row and throws when more than one
        // row has this RemittanceID.
        return daoSession.getERemittanceDao().queryBuilder().where(
                ERemittanceDao.Properties.RemittanceID.eq(remittance)
        ).unique();
    }

    private List<ERemittance> getAssignedRemittances(Long distributor) {
        return daoSession.getERemittanceDao().queryBuilder().where(ERemittanceDao.Properties.Status.eq(
                Utils.ASSIGNED_REMITTANCE
        )).list();
    }

    /**
     * As with upOrder, eRemittance must already be stored in the database.
     */
    private void upRemittance(ERemittance eRemittance) {
        daoSession.getERemittanceDao().update(eRemittance);
    }

    /**
     * This is a plain insert, not insert-or-replace, so an EBank whose key already exists makes
     * the DAO throw.
     */
    private void addBank(EBank eBank) {
        daoSession.getEBankDao().insert(eBank);
    }

}
