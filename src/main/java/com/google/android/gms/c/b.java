/*
 * Holds a tree of message types with hand-written read, write and size code laid out in the
 * protocol buffer wire format. b keeps an array of a_2; each a_2 keeps a string and an optional
 * a_3; each a_3 keeps a small int and an optional a_4; a_4 keeps scalars, bytes, a string and
 * repeated a_2, a_3, string, long and float fields. Each type's reset sets every field to its
 * default, including the inherited o and p. Each parse loop switches on tag values until it sees 0
 * or the superclass rejects a tag. The size method must count exactly what the write method emits,
 * so a new field has to be added to reset, parse, write, size, equals and hashCode together.
 */
package com.google.android.gms.c;

import java.util.Arrays;

/**
 * The outermost message: its own field is the a_2 array, written as field 1.
 */
public final class b extends ie<b> {
    /**
     * Starts as the zero-length array from a_2.a() after a reset; parse and write still handle
     * null here.
     */
    public a_2[] a;

    public b() {
        a();
    }

    /**
     * Resets the field and the inherited o and p, and returns this so the call can be chained; the
     * constructor relies on it.
     */
    public b a() {
        this.a = a_2.a();
        this.o = null;
        this.p = -1;
        return this;
    }

    /**
     * Loops until tag 0 or a rejected tag; tag 10 is field 1 with wire type 2 (1*8+2), the
     * length-delimited form used for nested messages.
     */
    public b a(ic input) throws ij {
        while (true) {
            int tag = input.a();
            switch (tag) {
                case 0:
                    return this;
                case 10: {
                    // Existing entries are kept and new ones appended: with 2 entries already held
                    // and a count of 3, merged has length 5, slots 2 and 3 are filled inside the
                    // loop and slot 4 after it.
                    int count = in.b(input, 10);
                    int index;
                    if (this.a == null) {
                        index = 0;
                    } else {
                        index = this.a.length;
                    }
                    a_2[] merged = new a_2[count + index];
                    if (index != 0) {
                        System.arraycopy(this.a, 0, merged, 0, index);
                    }
                    // input.a() is called only between elements, count - 1 times in all, so the
                    // last element is read outside the loop.
                    while (index < merged.length - 1) {
                        merged[index] = new a_2();
                        input.a(merged[index]);
                        input.a();
                        index++;
                    }
                    merged[index] = new a_2();
                    input.a(merged[index]);
                    // The field is replaced only after every element is read, so an exception
                    // thrown part way through leaves the previous array in place.
                    this.a = merged;
                    break;
                }
                default:
                    // Any other tag goes to the superclass; a false result ends the parse at once,
                    // returning this with whatever was read so far.
                    if (!super.a(input, tag)) {
                        return this;
                    }
                    break;
            }
        }
    }

    /**
     * Writes each non-null entry as field 1 in array order, then lets the superclass write its
     * part; null slots are skipped rather than written.
     */
    @Override
    public void a(id output) throws id.a_2 {
        if (this.a != null && this.a.length > 0) {
            for (int i = 0; i < this.a.length; i++) {
                a_2 entry = this.a[i];
                if (entry != null) {
                    output.a(1, entry);
                }
            }
        }
        super.a(output);
    }

    /**
     * Adds id.c(1, entry) to super.b() for each non-null entry, skipping the same nulls the write
     * method skips so that size and output agree.
     */
    @Override
    protected int b() {
        int size = super.b();
        if (this.a != null && this.a.length > 0) {
            for (int i = 0; i < this.a.length; i++) {
                a_2 entry = this.a[i];
                if (entry != null) {
                    size += id.c(1, entry);
                }
            }
        }
        return size;
    }

    /**
     * Generic parse entry point; it delegates to the typed a(ic) and returns the same instance.
     */
    @Override
    public ik b(ic input) throws ij {
        return a(input);
    }

    /**
     * Equal when the arrays match by ii.a and the o fields agree; an o that is null or whose b()
     * returns true counts as empty, a non-empty this.o decides through equals, and an empty one
     * requires other.o to be empty as well.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o == this) {
            result = true;
        } else if (o instanceof b) {
            b other = (b) o;
            if (ii.a(this.a, other.a)) {
                if (this.o != null && !this.o.b()) {
                    result = this.o.equals(other.o);
                } else if (other.o == null || other.o.b()) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Starts from 527 plus the class-name hash, times 31, and folds in the array hash; o adds
        // 0 when empty under the same test equals uses, so equal objects hash alike.
        int hash = ((getClass().getName().hashCode() + 527) * 31 + ii.a(this.a)) * 31;
        return (this.o != null && !this.o.b() ? this.o.hashCode() : 0) + hash;
    }

    /**
     * a_2 carries a string as field 1 and an optional a_3 as field 2.
     */
    public static final class a_2 extends ie<a_2> {
        /**
         * Caches the zero-length array that a() hands out; volatile so the double-checked
         * initialisation publishes it to other threads.
         */
        private static volatile a_2[] c;
        public String a;
        public a_3 b_3;

        public a_2() {
            c();
        }

        /**
         * The second null check inside the lock stops two threads that both saw null from each
         * creating an array; once set, later calls skip the lock. Sharing one instance is fine
         * because a zero-length array has no elements to change.
         */
        public static a_2[] a() {
            if (c == null) {
                synchronized (ii.c) {
                    if (c == null) {
                        c = new a_2[0];
                    }
                }
            }
            return c;
        }

        public a_2 a(ic input) throws ij {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // Tag 10 is field 1, wire type 2; a later occurrence overwrites the
                        // earlier string.
                        this.a = input.i();
                        break;
                    case 18:
                        // Tag 18 is field 2; an existing a_3 is reused and passed to input.a
                        // rather than replaced, and a new one is made only when the field is null.
                        if (this.b_3 == null) {
                            this.b_3 = new a_3();
                        }
                        input.a(this.b_3);
                        break;
                    default:
                        if (!super.a(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        /**
         * Field 1 is written unconditionally, even when it holds the default empty string; the
         * optional a_3 is written only when set, then the superclass part follows.
         */
        @Override
        public void a(id output) throws id.a_2 {
            output.a(1, this.a);
            if (this.b_3 != null) {
                output.a(2, this.b_3);
            }
            super.a(output);
        }

        /**
         * Mirrors the write method: id.b(1, a) is always counted, and id.c(2, b_3) only when b_3
         * is non-null.
         */
        @Override
        protected int b() {
            int size = super.b() + id.b(1, this.a);
            if (this.b_3 != null) {
                return size + id.c(2, this.b_3);
            }
            return size;
        }

        @Override
        public ik b(ic input) throws ij {
            return a(input);
        }

        /**
         * Reset to an empty string and no a_3; also clears the inherited o and p.
         */
        public a_2 c() {
            this.a = "";
            this.b_3 = null;
            this.o = null;
            this.p = -1;
            return this;
        }

        /**
         * Compares both own fields null-safely, then applies the same empty-o rule as b.equals.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == this) {
                result = true;
            } else if (o instanceof a_2) {
                a_2 other = (a_2) o;
                if ((this.a == null ? other.a == null : this.a.equals(other.a))
                        && (this.b_3 == null ? other.b_3 == null : this.b_3.equals(other.b_3))) {
                    if (this.o != null && !this.o.b()) {
                        result = this.o.equals(other.o);
                    } else if (other.o == null || other.o.b()) {
                        result = true;
                    }
                }
            }
            return result;
        }

        /**
         * Folds the class-name hash, the string and the a_3 with multiplier 31; null fields and an
         * empty o contribute 0.
         */
        @Override
        public int hashCode() {
            int hash = (getClass().getName().hashCode() + 527) * 31;
            hash = ((this.a == null ? 0 : this.a.hashCode()) + hash) * 31;
            return ((this.b_3 == null ? 0 : this.b_3.hashCode()) + hash) * 31
                    + (this.o != null && !this.o.b() ? this.o.hashCode() : 0);
        }

        /**
         * a_3 carries an int as field 1, limited on read to 1 to 15, and an optional a_4 as field
         * 2.
         */
        public static final class a_3 extends ie<a_3> {
            private static volatile a_3[] c;
            public int a;
            public a_4 b_3;

            public a_3() {
                c();
            }

            public static a_3[] a() {
                if (c == null) {
                    synchronized (ii.c) {
                        if (c == null) {
                            c = new a_3[0];
                        }
                    }
                }
                return c;
            }

            /**
             * Same loop shape as the other parse methods: 0 returns, tags 8 and 18 are handled,
             * anything else goes to the superclass.
             */
            public a_3 a(ic input) throws ij {
                while (true) {
                    int tag = input.a();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8: {
                            // only values 1 to 15 are accepted, others are skipped
                            int value = input.g();
                            // Tag 8 is field 1 with wire type 0; a value outside the range leaves
                            // a unchanged, so reading 20 right after a reset keeps the default 1.
                            switch (value) {
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    this.a = value;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        case 18:
                            // Same reuse rule as a_2's field 2: a new a_4 is created only when
                            // none is held.
                            if (this.b_3 == null) {
                                this.b_3 = new a_4();
                            }
                            input.a(this.b_3);
                            break;
                        default:
                            if (!super.a(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }

            /**
             * Always writes field 1, so even a freshly reset a_3 emits the value 1.
             */
            @Override
            public void a(id output) throws id.a_2 {
                output.a(1, this.a);
                if (this.b_3 != null) {
                    output.a(2, this.b_3);
                }
                super.a(output);
            }

            /**
             * id.c(1, a) is counted whatever a holds, matching the unconditional write.
             */
            @Override
            protected int b() {
                int size = super.b() + id.c(1, this.a);
                if (this.b_3 != null) {
                    return size + id.c(2, this.b_3);
                }
                return size;
            }

            @Override
            public ik b(ic input) throws ij {
                return a(input);
            }

            /**
             * Default a is 1, the lowest value the parser accepts.
             */
            public a_3 c() {
                this.a = 1;
                this.b_3 = null;
                this.o = null;
                this.p = -1;
                return this;
            }

            /**
             * Compares a directly and b_3 null-safely, then applies the empty-o rule.
             */
            @Override
            public boolean equals(Object o) {
                boolean result = false;
                if (o == this) {
                    result = true;
                } else if (o instanceof a_3) {
                    a_3 other = (a_3) o;
                    if (this.a == other.a && (this.b_3 == null ? other.b_3 == null : this.b_3.equals(other.b_3))) {
                        if (this.o != null && !this.o.b()) {
                            result = this.o.equals(other.o);
                        } else if (other.o == null || other.o.b()) {
                            result = true;
                        }
                    }
                }
                return result;
            }

            @Override
            public int hashCode() {
                // a enters the hash directly as an int, after the class-name term.
                int hash = ((getClass().getName().hashCode() + 527) * 31 + this.a) * 31;
                return ((this.b_3 == null ? 0 : this.b_3.hashCode()) + hash) * 31
                        + (this.o != null && !this.o.b() ? this.o.hashCode() : 0);
            }

            /**
             * a_4 is the widest message: fields 1 to 14 cover bytes, a string, a double, a float,
             * two longs, two ints, a boolean and repeated a_2, a_3, string, long and float values.
             */
            public static final class a_4 extends ie<a_4> {
                /**
                 * Field 1; defaults to in.h, and write compares against in.h with Arrays.equals to
                 * decide whether to emit it.
                 */
                public byte[] a;
                public String b_3;
                public double c;
                public float d;
                public long e;
                public int f;
                public int g;
                public boolean h;
                /**
                 * Field 9; each tag 74 appends to it.
                 */
                public a_2[] i;
                /**
                 * Field 10; each tag 82 appends to it.
                 */
                public a_3[] j;
                /**
                 * Field 11; each tag 90 appends one string.
                 */
                public String[] k;
                /**
                 * Field 12, filled from tag 96 one value per tag or from tag 98 as a
                 * length-delimited run; both append.
                 */
                public long[] l;
                /**
                 * Field 14, filled from tag 117 one value per tag or from tag 114 as a run of
                 * four-byte values.
                 */
                public float[] m;
                /**
                 * Field 13, declared after m but written before it.
                 */
                public long n;

                public a_4() {
                    a();
                }

                /**
                 * Array fields take empty defaults from a_2.a(), a_3.a() and in's fields instead
                 * of null, so write and size see length 0 and emit nothing for them.
                 */
                public a_4 a() {
                    this.a = in.h;
                    this.b_3 = "";
                    this.c = 0.0d;
                    this.d = 0.0f;
                    this.e = 0L;
                    this.f = 0;
                    this.g = 0;
                    this.h = false;
                    this.i = a_2.a();
                    this.j = a_3.a();
                    this.k = in.f;
                    this.l = in.b;
                    this.m = in.c;
                    this.n = 0L;
                    this.o = null;
                    this.p = -1;
                    return this;
                }

                /**
                 * Each tag is field number times 8 plus wire type: 25 is field 3 with type 1 and
                 * 37 is field 4 with type 5, the eight-byte and four-byte fixed widths used for
                 * the double and the float.
                 */
                public a_4 a(ic input) throws ij {
                    while (true) {
                        int tag = input.a();
                        switch (tag) {
                            case 0:
                                return this;
                            case 10:
                                this.a = input.j();
                                break;
                            case 18:
                                this.b_3 = input.i();
                                break;
                            case 25:
                                this.c = input.c();
                                break;
                            case 37:
                                this.d = input.d();
                                break;
                            case 40:
                                this.e = input.f();
                                break;
                            case 48:
                                this.f = input.g();
                                break;
                            case 56:
                                this.g = input.k();
                                break;
                            case 64:
                                this.h = input.h();
                                break;
                            case 74: {
                                // Same append pattern as b's field 1: existing elements are copied
                                // first and the new ones follow them.
                                int count = in.b(input, 74);
                                int index;
                                if (this.i == null) {
                                    index = 0;
                                } else {
                                    index = this.i.length;
                                }
                                a_2[] merged = new a_2[count + index];
                                if (index != 0) {
                                    System.arraycopy(this.i, 0, merged, 0, index);
                                }
                                while (index < merged.length - 1) {
                                    merged[index] = new a_2();
                                    input.a(merged[index]);
                                    input.a();
                                    index++;
                                }
                                merged[index] = new a_2();
                                input.a(merged[index]);
                                this.i = merged;
                                break;
                            }
                            case 82: {
                                int count = in.b(input, 82);
                                int index;
                                if (this.j == null) {
                                    index = 0;
                                } else {
                                    index = this.j.length;
                                }
                                a_3[] merged = new a_3[count + index];
                                if (index != 0) {
                                    System.arraycopy(this.j, 0, merged, 0, index);
                                }
                                while (index < merged.length - 1) {
                                    merged[index] = new a_3();
                                    input.a(merged[index]);
                                    input.a();
                                    index++;
                                }
                                merged[index] = new a_3();
                                input.a(merged[index]);
                                this.j = merged;
                                break;
                            }
                            case 90: {
                                int count = in.b(input, 90);
                                int index;
                                if (this.k == null) {
                                    index = 0;
                                } else {
                                    index = this.k.length;
                                }
                                // Strings use the same pattern, with input.i() taking the place of
                                // a nested parse.
                                String[] merged = new String[count + index];
                                if (index != 0) {
                                    System.arraycopy(this.k, 0, merged, 0, index);
                                }
                                while (index < merged.length - 1) {
                                    merged[index] = input.i();
                                    input.a();
                                    index++;
                                }
                                merged[index] = input.i();
                                this.k = merged;
                                break;
                            }
                            case 96: {
                                // Tag 96 is the per-element form of field 12; tag 98 below is the
                                // length-delimited form of the same field.
                                int count = in.b(input, 96);
                                int index;
                                if (this.l == null) {
                                    index = 0;
                                } else {
                                    index = this.l.length;
                                }
                                long[] merged = new long[count + index];
                                if (index != 0) {
                                    System.arraycopy(this.l, 0, merged, 0, index);
                                }
                                while (index < merged.length - 1) {
                                    merged[index] = input.f();
                                    input.a();
                                    index++;
                                }
                                merged[index] = input.f();
                                this.l = merged;
                                break;
                            }
                            case 98: {
                                // packed longs: count the values first, then rewind and read them
                                int limit = input.d(input.l());
                                // start marks where the counting pass begins so the reading pass
                                // can go back to it; count is known only after that pass, so three
                                // values give merged a length of old length plus 3.
                                int start = input.r();
                                int count = 0;
                                while (input.p() > 0) {
                                    input.f();
                                    count++;
                                }
                                input.f(start);
                                int index;
                                if (this.l == null) {
                                    index = 0;
                                } else {
                                    index = this.l.length;
                                }
                                long[] merged = new long[count + index];
                                if (index != 0) {
                                    System.arraycopy(this.l, 0, merged, 0, index);
                                }
                                // This loop reads all count values with no input.a() between them,
                                // unlike the tag-96 branch.
                                while (index < merged.length) {
                                    merged[index] = input.f();
                                    index++;
                                }
                                this.l = merged;
                                // input.e(limit) comes after the values are read, pairing with the
                                // input.d call that produced limit.
                                input.e(limit);
                                break;
                            }
                            case 104:
                                this.n = input.f();
                                break;
                            case 114: {
                                // packed floats: four bytes each
                                int length = input.l();
                                int limit = input.d(length);
                                // The count comes from the byte length, not from a counting pass:
                                // a length of 12 gives 3 floats, appended after any existing m
                                // values.
                                int count = length / 4;
                                int index;
                                if (this.m == null) {
                                    index = 0;
                                } else {
                                    index = this.m.length;
                                }
                                float[] merged = new float[count + index];
                                if (index != 0) {
                                    System.arraycopy(this.m, 0, merged, 0, index);
                                }
                                while (index < merged.length) {
                                    merged[index] = input.d();
                                    index++;
                                }
                                this.m = merged;
                                input.e(limit);
                                break;
                            }
                            case 117: {
                                // Tag 117 is the per-element form of field 14, using the same
                                // append pattern as tag 96.
                                int count = in.b(input, 117);
                                int index;
                                if (this.m == null) {
                                    index = 0;
                                } else {
                                    index = this.m.length;
                                }
                                float[] merged = new float[count + index];
                                if (index != 0) {
                                    System.arraycopy(this.m, 0, merged, 0, index);
                                }
                                while (index < merged.length - 1) {
                                    merged[index] = input.d();
                                    input.a();
                                    index++;
                                }
                                merged[index] = input.d();
                                this.m = merged;
                                break;
                            }
                            default:
                                if (!super.a(input, tag)) {
                                    return this;
                                }
                                break;
                        }
                    }
                }

                /**
                 * Each scalar is written only when it differs from its reset default, so a freshly
                 * reset a_4 writes no fields of its own.
                 */
                @Override
                public void a(id output) throws id.a_2 {
                    if (!Arrays.equals(this.a, in.h)) {
                        output.a(1, this.a);
                    }
                    if (this.b_3 != null && !this.b_3.equals("")) {
                        output.a(2, this.b_3);
                    }
                    // The double and the float are compared by bit pattern, so -0.0 and NaN, whose
                    // bits differ from 0.0, are still written.
                    if (Double.doubleToLongBits(this.c) != Double.doubleToLongBits(0.0d)) {
                        output.a(3, this.c);
                    }
                    if (Float.floatToIntBits(this.d) != Float.floatToIntBits(0.0f)) {
                        output.a(4, this.d);
                    }
                    if (this.e != 0L) {
                        output.b(5, this.e);
                    }
                    if (this.f != 0) {
                        output.a(6, this.f);
                    }
                    if (this.g != 0) {
                        output.b(7, this.g);
                    }
                    if (this.h) {
                        output.a(8, this.h);
                    }
                    // Repeated messages are written one per non-null entry under fields 9 and 10.
                    if (this.i != null && this.i.length > 0) {
                        for (int index = 0; index < this.i.length; index++) {
                            a_2 entry = this.i[index];
                            if (entry != null) {
                                output.a(9, entry);
                            }
                        }
                    }
                    if (this.j != null && this.j.length > 0) {
                        for (int index = 0; index < this.j.length; index++) {
                            a_3 entry = this.j[index];
                            if (entry != null) {
                                output.a(10, entry);
                            }
                        }
                    }
                    if (this.k != null && this.k.length > 0) {
                        for (int index = 0; index < this.k.length; index++) {
                            String string = this.k[index];
                            if (string != null) {
                                output.a(11, string);
                            }
                        }
                    }
                    // Field 12 is written as one tag per value, never as a run, even when it was
                    // read from tag 98.
                    if (this.l != null && this.l.length > 0) {
                        for (int index = 0; index < this.l.length; index++) {
                            output.b(12, this.l[index]);
                        }
                    }
                    // n is written before m, so field numbers leave in ascending order.
                    if (this.n != 0L) {
                        output.b(13, this.n);
                    }
                    if (this.m != null && this.m.length > 0) {
                        for (int index = 0; index < this.m.length; index++) {
                            output.a(14, this.m[index]);
                        }
                    }
                    super.a(output);
                }

                /**
                 * Applies the same default test to each field as the write method; if the two ever
                 * differ, the counted size will not match the bytes written.
                 */
                @Override
                protected int b() {
                    int size = super.b();
                    if (!Arrays.equals(this.a, in.h)) {
                        size += id.b(1, this.a);
                    }
                    if (this.b_3 != null && !this.b_3.equals("")) {
                        size += id.b(2, this.b_3);
                    }
                    if (Double.doubleToLongBits(this.c) != Double.doubleToLongBits(0.0d)) {
                        size += id.b(3, this.c);
                    }
                    if (Float.floatToIntBits(this.d) != Float.floatToIntBits(0.0f)) {
                        size += id.b(4, this.d);
                    }
                    if (this.e != 0L) {
                        size += id.c(5, this.e);
                    }
                    if (this.f != 0) {
                        size += id.c(6, this.f);
                    }
                    if (this.g != 0) {
                        // Field 7 is counted with id.d while field 6 uses id.c, matching the
                        // different output calls the write method makes for them.
                        size += id.d(7, this.g);
                    }
                    if (this.h) {
                        size += id.b(8, this.h);
                    }
                    if (this.i != null && this.i.length > 0) {
                        for (int index = 0; index < this.i.length; index++) {
                            a_2 entry = this.i[index];
                            if (entry != null) {
                                size += id.c(9, entry);
                            }
                        }
                    }
                    if (this.j != null && this.j.length > 0) {
                        for (int index = 0; index < this.j.length; index++) {
                            a_3 entry = this.j[index];
                            if (entry != null) {
                                size += id.c(10, entry);
                            }
                        }
                    }
                    if (this.k != null && this.k.length > 0) {
                        int dataSize = 0;
                        int present = 0;
                        for (int index = 0; index < this.k.length; index++) {
                            String string = this.k[index];
                            if (string != null) {
                                present++;
                                dataSize += id.b(string);
                            }
                        }
                        // present * 1 adds one byte for each non-null string's tag, 90, which fits
                        // in a single byte; nulls add nothing, just as write skips them.
                        size = size + dataSize + present * 1;
                    }
                    if (this.l != null && this.l.length > 0) {
                        int dataSize = 0;
                        for (int index = 0; index < this.l.length; index++) {
                            dataSize += id.d(this.l[index]);
                        }
                        // Every long is counted, plus one tag byte each for tag 96: three values
                        // add their three id.d sizes plus 3.
                        size = size + dataSize + this.l.length * 1;
                    }
                    if (this.n != 0L) {
                        size += id.c(13, this.n);
                    }
                    // Each float costs 4 bytes plus a one-byte tag 117, so 3 values add 15; a null
                    // or empty m adds nothing.
                    return (this.m == null || this.m.length <= 0) ? size : size + this.m.length * 4 + this.m.length * 1;
                }

                @Override
                public ik b(ic input) throws ij {
                    return a(input);
                }

                /**
                 * Compares every own field: bytes with Arrays.equals, the double and float by bits
                 * so NaN equals NaN, arrays through ii.a, then applies the empty-o rule.
                 */
                @Override
                public boolean equals(Object o) {
                    boolean result = false;
                    if (o == this) {
                        result = true;
                    } else if (o instanceof a_4) {
                        a_4 other = (a_4) o;
                        if (Arrays.equals(this.a, other.a)
                                && (this.b_3 == null ? other.b_3 == null : this.b_3.equals(other.b_3))
                                && Double.doubleToLongBits(this.c) == Double.doubleToLongBits(other.c)
                                && Float.floatToIntBits(this.d) == Float.floatToIntBits(other.d)
                                && this.e == other.e && this.f == other.f && this.g == other.g && this.h == other.h
                                && ii.a(this.i, other.i) && ii.a(this.j, other.j) && ii.a(this.k, other.k)
                                && ii.a(this.l, other.l) && ii.a(this.m, other.m) && this.n == other.n) {
                            if (this.o != null && !this.o.b()) {
                                result = this.o.equals(other.o);
                            } else if (other.o == null || other.o.b()) {
                                result = true;
                            }
                        }
                    }
                    return result;
                }

                @Override
                public int hashCode() {
                    int hash = ((getClass().getName().hashCode() + 527) * 31 + Arrays.hashCode(this.a)) * 31;
                    hash = (this.b_3 == null ? 0 : this.b_3.hashCode()) + hash;
                    // Longs and the double's bits are folded to an int by xoring the high half
                    // into the low half, the same folding Long.hashCode uses.
                    long doubleBits = Double.doubleToLongBits(this.c);
                    hash = (((((hash * 31 + (int) (doubleBits ^ doubleBits >>> 32)) * 31
                            + Float.floatToIntBits(this.d)) * 31 + (int) (this.e ^ this.e >>> 32)) * 31 + this.f) * 31
                            + this.g) * 31;
                    // The boolean contributes 1231 or 1237, the values Boolean.hashCode uses; an
                    // empty o adds 0 as in equals.
                    return ((((((((this.h ? 1231 : 1237) + hash) * 31 + ii.a(this.i)) * 31 + ii.a(this.j)) * 31
                            + ii.a(this.k)) * 31 + ii.a(this.l)) * 31 + ii.a(this.m)) * 31
                            + (int) (this.n ^ this.n >>> 32)) * 31
                            + (this.o != null && !this.o.b() ? this.o.hashCode() : 0);
                }
            }
        }
    }
}
