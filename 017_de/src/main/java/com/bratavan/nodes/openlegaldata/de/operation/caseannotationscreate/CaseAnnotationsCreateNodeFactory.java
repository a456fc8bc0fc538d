/*
 * Describes a node that creates a case annotation by sending a POST request. A single static
 * description sets the name, ports, parameters class and keywords. Configure and execute are
 * delegated to the shared HttpRequestNodeModel handlers, which read the request from
 * CaseAnnotationsCreateNodeParameters. The configuration input is also offered unchanged on an
 * output port for chaining.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationscreate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CaseAnnotationsCreateNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every factory instance. Its keywords give both the
     * operation id and the POST endpoint that the parameters class builds.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Case Annotations Create") //
            .icon("../../node.png") //
            .shortDescription("ViewSet for case annotations.") //
            .fullDescription("""
                    \t\t\tAnnotations attach a label and optional text to a specific case.
                    Visibility follows the label's privacy setting: annotations with private
                    labels are only visible to the label owner.
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input",
                            "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(CaseAnnotationsCreateNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("api_case_annotations_create", "POST /api/case_annotations/");

    /**
     * The superclass receives the shared static description, so construction does no further
     * setup.
     */
    public CaseAnnotationsCreateNodeFactory() {
        super(NODE);
    }

}
