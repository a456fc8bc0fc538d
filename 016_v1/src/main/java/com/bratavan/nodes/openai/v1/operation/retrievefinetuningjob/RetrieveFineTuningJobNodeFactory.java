/*
 * Declares the KNIME node that reads the state of one fine-tuning job with an HTTP GET on
 * /fine_tuning/jobs/{fine_tuning_job_id}. The static NODE definition links
 * RetrieveFineTuningJobNodeParameters to the shared configure step. It also links it to an execute
 * function that HttpRequestNodeModel builds from the method and the path template. The constructor
 * passes that definition to DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.retrievefinetuningjob;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory.NodeType;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveFineTuningJobNodeFactory extends DefaultNodeFactory {
    /**
     * Created once when the class loads; the {fine_tuning_job_id} placeholder uses the same name
     * as the path parameter from RetrieveFineTuningJobNodeParameters.getPathParams.
     */
    private final static DefaultNode NODE = DefaultNode.create()
            .name("Retrieve Fine Tuning Job")
            .icon("../../node.png")
            .shortDescription("Retrieve fine-tuning job")
            .fullDescription("""
						<p>Get info about a fine-tuning job.</p>
			<p><a href="https://platform.openai.com/docs/guides/model-optimization">Learn more about fine-tuning</a></p>
			""")
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable(
                            "Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)
            ).model(model -> model.parametersClass(RetrieveFineTuningJobNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel.buildExecute("GET", "/fine_tuning/jobs/{fine_tuning_job_id}"))
            ).nodeType(NodeType.Other)
            .keywords(new String[]{"retrieveFineTuningJob", "GET /fine_tuning/jobs/{fine_tuning_job_id}"});

    /**
     * Every instance shares the single static NODE definition.
     */
    public RetrieveFineTuningJobNodeFactory() {
        super(NODE);
    }
}
