package org.apache.rocketmq.example.stabilitytest.service;

/**
 * Counters of a one-way producer run: the same as a producer's, with no send statuses to count.
 */
public class StatsBenchmarkOneWayProducer extends StatsBenchmarkProducer {
}
