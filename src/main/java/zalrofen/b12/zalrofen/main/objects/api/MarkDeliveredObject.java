package zalrofen.b12.zalrofen.main.objects.api;

/**
 * One entry of the task-update request that reports a task delivered; no field of it is read.
 */
public class MarkDeliveredObject {
}
