package net.jalsavo.papyrus.cloud;

public class AuthRequest {
}
