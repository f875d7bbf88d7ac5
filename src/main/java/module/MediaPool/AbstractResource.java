/*
 * Pairs a loaded resource of any type T with the string id it was requested under; both are fixed
 * at construction.
 */
package module.MediaPool;

public abstract class AbstractResource<T> {
   private final T resource;
   private final String id;

   public AbstractResource(T resource, String id) {
      this.resource = resource;
      this.id = id;
   }

   public T getResource() {
      return resource;
   }

   public String getId() {
      return id;
   }
}
