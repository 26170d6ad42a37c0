// Stand-in for Realm Java, written for this project (in-memory store, one per process).
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A filter and sort over a source (a stored class, a RealmList or RealmResults), evaluated on demand.
 * Conditions are ANDed; or() starts a new alternative, so AND binds tighter than OR.
 */
public class RealmQuery<E> {
    private final Supplier<List<E>> source;
    /** Open groups, innermost first. A group is a list of alternatives; an alternative is ANDed conditions. */
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Supplier<List<E>> source) {
        this.source = source;
        groups.push(newGroup());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return condition(field, v -> ModelFields.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return condition(field, v -> ModelFields.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return condition(field, v -> ModelFields.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return condition(field, v -> ModelFields.same(v, value));
    }

    public RealmQuery<E> equalTo(String field, Double value) {
        return condition(field, v -> ModelFields.same(v, value));
    }

    public RealmQuery<E> in(String field, String[] values) {
        return condition(field, v -> Arrays.stream(values).anyMatch(x -> ModelFields.same(v, x)));
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) throw new IllegalStateException("endGroup() without beginGroup()");
        List<List<Predicate<Object>>> group = groups.pop();
        return add(o -> matches(group, o));
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    /** A later sort call replaces an earlier one. */
    public RealmQuery<E> sort(String field, Sort sort) {
        order = comparator(field, sort);
        return this;
    }

    public RealmQuery<E> sort(String field1, Sort sort1, String field2, Sort sort2) {
        order = comparator(field1, sort1).thenComparing(comparator(field2, sort2));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return evaluate().size();
    }

    List<E> evaluate() {
        if (groups.size() != 1) throw new IllegalStateException("beginGroup() without endGroup()");
        List<List<Predicate<Object>>> root = groups.peek();
        List<E> rows = new ArrayList<>();
        for (E e : source.get()) {
            if (matches(root, e)) rows.add(e);
        }
        if (order != null) rows.sort(order);
        return rows;
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static boolean matches(List<List<Predicate<Object>>> group, Object obj) {
        return group.stream().anyMatch(all -> all.stream().allMatch(p -> p.test(obj)));
    }

    private RealmQuery<E> add(Predicate<Object> predicate) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(predicate);
        return this;
    }

    private RealmQuery<E> condition(String path, Predicate<Object> test) {
        // In this stub, field names are checked only when a row is read during evaluation, so a
        // misspelt name fails when the results are used and never on an empty source. Realm throws
        // IllegalArgumentException as soon as the condition is added.
        String[] parts = path.split("\\.");
        return add(obj -> matchPath(obj, parts, 0, test));
    }

    /** Follows "a.b.c": a null link never matches, a list matches when any element does. */
    private static boolean matchPath(Object obj, String[] parts, int i, Predicate<Object> test) {
        Object value = ModelFields.read(obj, parts[i]);
        if (i == parts.length - 1) return test.test(value);
        if (value == null) return false;
        if (value instanceof Collection<?> list) {
            return list.stream().anyMatch(e -> e != null && matchPath(e, parts, i + 1, test));
        }
        return matchPath(value, parts, i + 1, test);
    }

    private static Comparator<Object> comparator(String field, Sort sort) {
        Comparator<Object> c = (a, b) -> ModelFields.compare(ModelFields.read(a, field), ModelFields.read(b, field));
        return sort == Sort.DESCENDING ? c.reversed() : c;
    }
}
