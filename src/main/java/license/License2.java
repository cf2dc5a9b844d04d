/*
 * A mutable record of one license, filled field by field by LicenseFetcher's parser and read back
 * through a few getters. Every field is a String, including the forever and subscribed flags and
 * the dates, so this class does no parsing or validation. createdAt and updatedAt have no setter
 * and stay null unless set directly within the package, but toString prints them anyway.
 */
package license;

public class License2 {
  String accountId;
  
  String createdAt;
  
  String expireAt;
  
  String id;
  
  String name;
  
  String productId;
  
  String updatedAt;
  
  String voucherId;
  
  String isForever;
  
  String isSubscribed;
  public String getExpireAt() {
    return this.expireAt;
    
  }
  
  public String getIsForever() {
    return this.isForever;
  }
  
  public String getIsSubscribed() {
    return this.isSubscribed;
  }
  
  public String getProductId() {
    return this.productId;
  }
  
  public void setAccountId(String account_id) {
    this.accountId = account_id;
  }
  
  public void setExpireAt(String expire_at) {
    this.expireAt = expire_at;
  }
  
  public void setId(String id) {
    this.id = id;
  }
  
  public void setIsForever(String is_forever) {
    this.isForever = is_forever;
  }
  
  public void setIsSubscribed(String is_subscribed) {
    this.isSubscribed = is_subscribed;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public void setProductId(String product_id) {
    this.productId = product_id;
  }
  
  public void setVoucherId(String voucherId) {
    this.voucherId = voucherId;
  }
  
  public void setVoucherName(String voucherName) {
    this.voucherName = voucherName;
  }
  
  /**
   * An ordinary package field like the others despite its position; the parser fills it from the
   * nested license_data object.
   */
  String voucherName;
  
  @Override
  public String toString() {
    // Labels use the JSON key names such as account_id and product_id rather than the field names,
    // except for voucherId and voucherName.
    return "License{id='" + this.id + "', account_id='" + this.accountId + "', product_id='" + this.productId + "', expire_at='" + this.expireAt + "', is_forever='" + this.isForever + "', name='" + this.name + "', created_at='" + this.createdAt + "', updated_at='" + this.updatedAt + "', is_subscribed='" + this.isSubscribed + "', voucherId='" + this.voucherId + "', voucherName='" + this.voucherName + "'}";
  }
}
