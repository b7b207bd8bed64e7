package ir.tapsell.plus;

public abstract class BaseContent {
}
