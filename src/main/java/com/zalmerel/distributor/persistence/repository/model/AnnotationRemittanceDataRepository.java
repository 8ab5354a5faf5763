/*
 * Reads and writes annotation-remittance rows through the DAO session that the database controller
 * supplies at each call. Every lookup tied to a session filters only on the user id it is given.
 * getPendingOrderSync builds one key/value map for each flagged row that has a remittance. It
 * deletes flagged rows whose remittance id is 0, so repeating the call no longer sees them.
 */
package com.zalmerel.distributor.persistence.repository.model;

import com.zalmerel.distributor.logic.impl.IDatabaseController;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittance;
import com.zalmerel.distributor.persistence.entities.EAnnotationRemittanceDao;
import com.zalmerel.distributor.persistence.impl.IDistributor;
import com.zalmerel.distributor.persistence.repository.impl.IAnnotationRemittanceRepository;
import com.zalmerel.distributor.view.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AnnotationRemittanceDataRepository implements IAnnotationRemittanceRepository {


    private IDatabaseController database;

    public AnnotationRemittanceDataRepository(IDatabaseController database) {
        this.database = database;
    }

    @Override
    public void create(EAnnotationRemittance record) {
        database.getDaoSession().getEAnnotationRemittanceDao().insert(record);
    }

    @Override
    public List<EAnnotationRemittance> all() {
        return  database.getDaoSession().getEAnnotationRemittanceDao().loadAll();
    }

    @Override
    public List<EAnnotationRemittance> all(IDistributor session) {
        // Only rows stored under the session's own id are returned; no distributor rows are added.
        return  database.getDaoSession().getEAnnotationRemittanceDao().queryBuilder().where(EAnnotationRemittanceDao.Properties.UserId.eq(session.getId())).list();
    }

    @Override
    public EAnnotationRemittance byPrimaryKey(Long id) {
        return null;
    }

    @Override
    public Boolean update(EAnnotationRemittance record) {
        try {
            // Any exception from the update is turned into false.
            database.getDaoSession().getEAnnotationRemittanceDao().update(record);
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
        // Counts how many of the session's rows have their sync flag set. Rows flagged true, true
        // and false give 2.
        List<EAnnotationRemittance> temps = all(session);
        Integer size = 0;
        for(EAnnotationRemittance ea : temps){
            if(ea.getSync()){
                size += 1;
            }
        }
        return size;
    }

    @Override
    public EAnnotationRemittance byPrimaryKey(String id) {
        // unique() yields null when no row has this id.
        return database.getDaoSession().getEAnnotationRemittanceDao().queryBuilder().where(EAnnotationRemittanceDao.Properties.Id.eq(id)).unique();
    }

    @Override
    public Boolean delete(String id) {
        try {
            // A failing delete returns false instead of throwing.
            database.getDaoSession().getEAnnotationRemittanceDao().deleteByKey(id);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public List<EAnnotationRemittance> getAnnotationRemittance(Long remittanceId, Integer type) {
        // The remittance and type conditions are joined with AND.
        return  database.getDaoSession().getEAnnotationRemittanceDao().queryBuilder().where(
                EAnnotationRemittanceDao.Properties.RemittanceId.eq(remittanceId),
                EAnnotationRemittanceDao.Properties.Type.eq(type)
        ).list();
    }

    @Override
    public LinkedList<HashMap<String, Object>> getPendingOrderSync(Long sessionId) {
        LinkedList<HashMap<String, Object>> result = new LinkedList<>();
        // Selects only rows that are flagged for sync and belong to the given user id.
        List<EAnnotationRemittance> annotationRemittance = database.getDaoSession().getEAnnotationRemittanceDao().queryBuilder()
                .where(
                        EAnnotationRemittanceDao.Properties.Sync.eq(true),
                        EAnnotationRemittanceDao.Properties.UserId.eq(sessionId)
                ).list();
        List<String> annotationRemittanceIds = new ArrayList<>();
        for(EAnnotationRemittance er : annotationRemittance){
            // A row with remittance id 0 is not reported. Its id is kept so the row can be removed
            // after the loop.
            if(er.getRemittanceId() == 0){
                annotationRemittanceIds.add(er.getId());
            }else{
                HashMap<String, Object> it = new HashMap<>();
                // The remittance id goes under "id" and the row's own id goes under "entity_id",
                // next to the fixed "annotation" and "annotation_remittance" tags.
                it.put("id", er.getRemittanceId());
                it.put("type", "annotation");
                it.put("entity", "annotation_remittance");
                it.put("entity_id", er.getId());
                // The "action" value comes from the type. An image type gives "annotation_image",
                // for example. An unmatched type leaves the key absent, and the map is still
                // returned.
                if(er.getType() == Utils.AUDIO_ANNOTATION){
                    it.put("action", "annotation_audio");
                }else if(er.getType() == Utils.GPS_ANNOTATION){
                    it.put("action", "annotation_gps");
                }else if(er.getType() == Utils.IMAGE_ANNOTATION){
                    it.put("action", "annotation_image");
                }else if(er.getType() == Utils.OBSERVATION_ANNOTATION){
                    it.put("action", "annotation_observation");

                }
                result.add(it);
            }
        }
        if(!annotationRemittanceIds.isEmpty()){
            // The zero-remittance rows are removed together in one transaction, only when the list
            // is non-empty.
            database.getDaoSession().getEAnnotationRemittanceDao().deleteByKeyInTx(annotationRemittanceIds);
        }
        return result;
    }
}
