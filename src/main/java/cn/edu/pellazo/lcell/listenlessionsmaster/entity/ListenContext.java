/*
 * Bundles reference lists of users, outlines, outline codes, catalogs, strategies and teaching
 * designs so that entities can turn stored ids back into objects. Each find method delegates to
 * the generic find, which builds an id-to-entity table for a list on first use and reuses it
 * afterwards. Restore methods such as Invite.restore depend on these lookups, so the lists should
 * be set first.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.entity;

import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingDesign;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.beike.TeachingStrategy;
import cn.edu.pellazo.lcell.listenlessionsmaster.entity.user.User;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListenContext implements Serializable {

    private List<User> users;

    private List<Outline> outlines;

    private List<Outline> outlineCodes;

    private List<Catalog> catalogs;

    private List<TeachingStrategy> strategies;

    private List<TeachingDesign> designs;

    /**
     * Only stored and returned; no lookup reads it.
     */
    private Map<String, String> dataIds;

    // per-list lookup tables from entity id to entity, built lazily
    private Map<Object, Map<Object, Object>> cache;

    public User findUser(String id) {
        return find(users, id);
    }

    public Outline findOutlineCode(String id) {
        return find(outlineCodes, id);
    }

    public Outline findOutline(String id) {
        return find(outlines, id);
    }

    public Catalog findCatalog(String id) {
        return find(catalogs, id);
    }

    public TeachingStrategy findStrategy(String id) {
        return find(strategies, id);
    }

    public TeachingDesign findTeachingDesign(String id) {
        return find(designs, id);
    }

    /**
     * Returns null when the list is null or holds no entity with the given id. Null items are
     * skipped while the table is built.
     */
    @SuppressWarnings("unchecked")
    protected <K, V extends Entity> V find(List<V> list, K id) {
        if (list == null) {
            return null;
        }
        if (cache == null) {
            cache = new HashMap<>();
        }
        // HashMap matches list keys by List equals and hashCode, so two lists with equal contents
        // share one table.
        Map<Object, Object> map = cache.get(list);
        if (map == null) {
            map = new HashMap<>();
            for (V item : list) {
                if (item != null) {
                    // When two items share an id, the later one overwrites the earlier, so the
                    // last occurrence is returned.
                    map.put(item.getId(), item);
                }
            }
            cache.put(list, map);
        }
        return (V) map.get(id);
    }

    public Map<String, String> getDataIds() {
        return dataIds;
    }

    public void setDataIds(Map<String, String> dataIds) {
        this.dataIds = dataIds;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public List<Outline> getOutlines() {
        return outlines;
    }

    public void setOutlines(List<Outline> outlines) {
        this.outlines = outlines;
    }

    public List<Outline> getOutlineCodes() {
        return outlineCodes;
    }

    public void setOutlineCodes(List<Outline> outlineCodes) {
        this.outlineCodes = outlineCodes;
    }

    public List<Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    /**
     * Has a setter but no getter; findStrategy is the only reader.
     */
    public void setStrategies(List<TeachingStrategy> strategies) {
        this.strategies = strategies;
    }

    public List<TeachingDesign> getDesigns() {
        return designs;
    }

    public void setDesigns(List<TeachingDesign> designs) {
        this.designs = designs;
    }
}
