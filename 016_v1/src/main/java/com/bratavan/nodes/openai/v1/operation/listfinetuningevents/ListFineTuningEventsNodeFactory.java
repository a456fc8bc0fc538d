/*
 * Declares a KNIME node that sends a GET request for the events of one fine-tuning job. The node
 * description is built once as a static DefaultNode and passed to the framework by the factory
 * constructor. It links a configuration input, a result table and a configuration output to the
 * ListFineTuningEventsNodeParameters settings class and to configure and execute callbacks from
 * HttpRequestNodeModel. The {fine_tuning_job_id} placeholder in the path template shares its name
 * with the path parameter the settings class returns.
 */
package com.bratavan.nodes.openai.v1.operation.listfinetuningevents;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This class provides the node factory that is used by the node extension in order to create the node.
 */
public class ListFineTuningEventsNodeFactory extends DefaultNodeFactory {

    /**
     * Static and shared by every factory instance. The keywords let search find the node by its
     * operation id or by its method and path.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create()
            .name("List Fine Tuning Events")
            .icon("../../node.png")
            .shortDescription("List fine-tuning events")
            .fullDescription("""
            Get status updates for a fine-tuning job.
            """
    )
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            """
                                    Configuration data (this is the same as the input port; \
                                    it is provided as passthrough for sequentially chaining nodes \
                                    to declutter your workflow connections)."""
                            , ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(ListFineTuningEventsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/fine_tuning/jobs/{fine_tuning_job_id}/events"))
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{
                    "listFineTuningEvents",
                    "GET /fine_tuning/jobs/{fine_tuning_job_id}/events"
            })
            ;


    /**
     * Only hands the shared NODE to DefaultNodeFactory.
     */
    public ListFineTuningEventsNodeFactory() {
        super(NODE);
    }
}
