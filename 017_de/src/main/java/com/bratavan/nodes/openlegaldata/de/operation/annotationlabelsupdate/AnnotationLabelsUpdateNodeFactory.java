/*
 * Describes a node that updates one annotation label by sending a PUT request. One static node
 * description sets the name, ports, dialog parameters and keywords. The framework then calls the
 * shared HttpRequestNodeModel configure and execute handlers, which get the request details from
 * AnnotationLabelsUpdateNodeParameters. The configuration port object passes from input to output,
 * so further request nodes can be chained after this one.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelsupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AnnotationLabelsUpdateNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The second keyword
     * repeats the method and path template that the parameters class sends, so searching by either
     * the operation id or the endpoint finds this node.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Annotation Labels Update") //
            .icon("../../node.png") //
            .shortDescription("ViewSet for annotation labels.") //
            .fullDescription("""
                    \t\t\tLabels categorize case annotations (e.g. &quot;Important&quot;, &quot;Review&quot;).
                    Private labels are only visible to their owner; public labels are visible to all.
                    Staff users can see all labels.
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
                    .parametersClass(AnnotationLabelsUpdateNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("api_annotation_labels_update", "PUT /api/annotation_labels/{id}/");

    /**
     * DefaultNodeFactory receives the prebuilt static description, so each construction reuses it
     * rather than building a new one.
     */
    public AnnotationLabelsUpdateNodeFactory() {
        super(NODE);
    }

}
