package net.jalsavo.storebase;

public class StoreViewBaseController {
}
