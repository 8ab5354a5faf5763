/*
 * Reads and writes annotation-order rows through the DAO session that the database controller
 * supplies at each call. Lookups scoped to a session merge the rows stored under the session's own
 * id with those stored under its distributor id. getPendingOrderSync turns rows whose sync flag is
 * set into key/value maps for sending. While doing so it deletes flagged rows whose order id is 0,
 * so those rows appear in no later call. getPending counts flagged rows over the same merged set
 * that all(session) returns.
 */
package com.zalmerel.distributor.persistence.repository.model;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrder;
import com.zalmerel.distributor.persistence.entities.EAnnotationOrderDao;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IAnnotationOrderRepository;
import com.zalmerel.distributor.view.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AnnotationOrderDataRepository implements IAnnotationOrderRepository {

    /**
     * The controller is kept rather than a DAO session, so every method asks it for the session at
     * the moment of the call.
     */
    private IDatabaseController database;

    public AnnotationOrderDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(EAnnotationOrder record) {
        database.getDaoSession().getEAnnotationOrderDao().insert(record);
    }

    @Override
    public List<EAnnotationOrder> all() {
        return database.getDaoSession().getEAnnotationOrderDao().loadAll();
    }


    @Override
    public List<EAnnotationOrder> all(IDistributor session) {
        // The list that list() returns is extended in place, so the result holds the session's own
        // rows first and the distributor's rows after them.
        List<EAnnotationOrder> records = database.getDaoSession().getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.UserId.eq(session.getId())).list();
        // When the session has no distributor, the result holds only the session's own rows.
        if (session.getDistributor() != null) {
            records.addAll(database.getDaoSession().getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.UserId.eq(session.getDistributor())).list());
        }
        return records;
    }

    @Override
    public EAnnotationOrder byPrimaryKey(Long id) {
        return null;
    }

    @Override
    public Boolean update(EAnnotationOrder record) {
        try {
            // Any exception from the DAO update is turned into false and not thrown to the caller.
            database.getDaoSession().getEAnnotationOrderDao().update(record);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public Boolean delete(Long id) {
        return false;
    }

    @Override
    public Integer getPending(IDistributor session) {
        // Counts the flagged rows across both owners. For example, own rows flagged true, false
        // and true plus one distributor row flagged true give 3.
        List<EAnnotationOrder> temps = all(session);
        Integer size = 0;
        for(EAnnotationOrder ea : temps){
            if(ea.getSync()){
                size += 1;
            }
        }
        return size;
    }

    @Override
    public Boolean delete(String id) {
        try {
            // A failing delete returns false instead of throwing.
            database.getDaoSession().getEAnnotationOrderDao().deleteByKey(id);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public EAnnotationOrder byPrimaryKey(String id) {
        // unique() yields null when no row has this id.
        return database.getDaoSession().getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.Id.eq(id)).unique();
    }

    @Override
    public List<EAnnotationOrder> getAnnotationOrder(Long orderId) {
        return database.getDaoSession().getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.OrderId.eq(orderId)).list();
    }

    @Override
    public List<EAnnotationOrder> getAnnotationOrder(Long orderId, Integer type) {
        // The two conditions passed to where() are joined with AND, so a row must match both the
        // order and the type.
        return database.getDaoSession().getEAnnotationOrderDao().queryBuilder().where(EAnnotationOrderDao.Properties.OrderId.eq(orderId), EAnnotationOrderDao.Properties.Type.eq(type)).list();
    }

    @Override
    public LinkedList<HashMap<String, Object>> getPendingOrderSync(IDistributor session) {
        LinkedList<HashMap<String, Object>> result = new LinkedList<>();
        // The first query takes the flagged rows stored under the session's own id.
        List<EAnnotationOrder> annotationOrders = database.getDaoSession().getEAnnotationOrderDao().queryBuilder()
                .where(
                        EAnnotationOrderDao.Properties.Sync.eq(true),
                        EAnnotationOrderDao.Properties.UserId.eq(session.getId())
                ).list();
        try {
            // The distributor's flagged rows are appended to the same list. Any exception thrown
            // by this second query is ignored, and the method goes on with the own rows alone.
            annotationOrders.addAll(database.getDaoSession().getEAnnotationOrderDao().queryBuilder()
                    .where(
                            EAnnotationOrderDao.Properties.Sync.eq(true),
                            EAnnotationOrderDao.Properties.UserId.eq(session.getDistributor())
                    ).list()
            );
        }catch (Exception e){

        }
        List<String> annotationOrderIds = new ArrayList<>();
        for(EAnnotationOrder en : annotationOrders){
            // A row with order id 0 produces no map. Its id is collected so the row can be deleted
            // after the loop.
            if(en.getOrderId() == 0){
                annotationOrderIds.add(en.getId());
            }else{
                // Each map holds the order id under "id" and the row id under "entity_id", plus
                // the fixed "annotation" type and "annotation_order" entity tags.
                HashMap<String, Object> it = new HashMap<>();
                it.put("id", en.getOrderId());
                it.put("entity_id", en.getId());
                it.put("type", "annotation");
                it.put("entity", "annotation_order");
                // The "action" value is chosen by comparing the type with the annotation
                // constants. A GPS type gives "annotation_gps", for example. A type that matches
                // none of them leaves "action" out, but the map is still added.
                if(en.getType() == Utils.AUDIO_ANNOTATION){
                    it.put("action", "annotation_audio");
                }else if(en.getType() == Utils.GPS_ANNOTATION){
                    it.put("action", "annotation_gps");
                }else if(en.getType() == Utils.IMAGE_ANNOTATION){
                    it.put("action", "annotation_image");
                }else if(en.getType() == Utils.OBSERVATION_ANNOTATION){
                    it.put("action", "annotation_observation");

                }
                result.add(it);
            }
        }
        // All zero-order rows are deleted in a single transaction after the loop, and only if at
        // least one was found. The returned maps cover only the rows that were not deleted.
        if(!annotationOrderIds.isEmpty()){
            database.getDaoSession().getEAnnotationOrderDao().deleteByKeyInTx(annotationOrderIds);
        }
        return result;
    }
}
