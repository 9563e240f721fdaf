// Stand-in for the maker's ADX SDK ad setting, not the maker's code. Gson maps it from JSON like
// {"data":{"as":[{"id":101,"backup":["__sdk__gdt"],"units":[{"sdk":"gdt","type":"fs","si":"u1"}],
//  "wf":{"so":[{"id":"gdt","si":"u2","pos":1,"vt":60000,"cpm":"12"}],"bso":[{"id":"ks","si":"u3","vt":60000}]}}]}}
package com.lannevel.adx.sdk.entity;

import java.util.List;

/**
 * The ad setting: per slot its backup sdk ids, unit ids and waterfall.
 */
public class AdSetting {
    public Data data;

    public static class Data {
        public List<As> as;

        /** One slot. */
        public static class As {
            public long id;
            public List<String> backup;
            public List<Unit> units;
            public Wf wf;

            public static class Unit {
                public String sdk;
                public String type;
                public String si;
            }

            public static class Wf {
                public List<So> so;
                public List<Bso> bso;

                /** A waterfall entry: sdk id, unit id, position, valid time (ms) and cpm. */
                public static class So {
                    private String id;
                    private String si;
                    private int pos;
                    private long vt;
                    private String cpm;

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public int getPos() {
                        return pos;
                    }

                    public long getVt() {
                        return vt;
                    }

                    public String getCpm() {
                        return cpm;
                    }
                }

                /** A bidding entry: sdk id, unit id and valid time (ms). */
                public static class Bso {
                    private String id;
                    private String si;
                    private long vt;

                    public String getId() {
                        return id;
                    }

                    public String getSi() {
                        return si;
                    }

                    public long getVt() {
                        return vt;
                    }
                }
            }
        }
    }
}
