/*
 * Mutable holder for one partition's header position, size and end index.
 */
package com.bradanor.mobilemet;

/**
 * Where one partition of a PartitionedAdapter lies: its header position (item), its size
 * (section) and the flat index just past its end.
 */
final class PartitionPosition {
    int section;
    int item;
    int flatIndex;
}
