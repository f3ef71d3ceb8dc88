/*
 * Holds a request's streams, headers, attributes, interceptors and optional template in final
 * fields. The constructor's last argument is a bitmask in which each set bit replaces the matching
 * argument with a default. toString shows the streams and, when present, the template.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RequestConfig {
    public final List streams;
    public final Map headers;
    public final Map attributes;
    public final List interceptors;
    public final RequestTemplate template;

     public RequestConfig(List streams, LinkedHashMap headers, LinkedHashMap attributes, ArrayList interceptors, RequestTemplate template, int constructor) {
         List interceptorList = interceptors;
         Map arg2 = attributes;
         Map arg1 = headers;
         o71 empty = o71.X;
         // Bits 2 and 4 replace the headers and attributes with o71.X, bit 8 replaces the
         // interceptors with m71.X, and 0x10 sets the template to null. For example, a mask of 6
         // keeps the given interceptors and template but uses o71.X for both maps.
         if ((constructor & 2) != 0) {
                arg1 = empty;
         }

         if ((constructor & 4) != 0) {
               arg2 = empty;
         }

         if ((constructor & 8) != 0) {
               interceptorList = m71.X;
         }

           // After defaults are applied, getClass rejects a null map or list with a
           // NullPointerException.
           arg1.getClass();
          arg2.getClass();
           interceptorList.getClass();

         RequestTemplate requestTemplate = (constructor & 0x10) != 0 ? null : template;

        this.streams = streams;
        this.headers = arg1;
        this.attributes = arg2;
        this.interceptors = interceptorList;
        this.template = requestTemplate;

    }

    @Override
    public final String toString() {
         RequestTemplate tmpl = this.template;
        String s = tmpl == null ? "" : ", template=" +RequestTemplate.describe(tmpl.name);

        // The identity hash in hex tells apart instances that print the same streams.
        return "Request(streams="+this.streams+s+")@"+Integer.toHexString(this.hashCode());
    }
    
     
}
