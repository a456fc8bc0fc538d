/*
 * Declares the node that sends POST /api/annotation_labels/. It takes one configuration input and
 * produces a result table plus a passthrough configuration output. The generic
 * HttpRequestNodeModel does the configure and execute work, and
 * AnnotationLabelsCreateNodeParameters supplies the request details and the response mapping.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelscreate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AnnotationLabelsCreateNodeFactory extends DefaultNodeFactory
{
    /**
     * The full description is HTML, so &quot; renders as a quotation mark. The output table text
     * points to the Result Format setting, which selects the table's columns. The keywords are the
     * operation id and the method with its path, so searching for either finds the node. The same
     * operation id selects extension response mappers in the parameters class.
     */
    private static final DefaultNode NODE = //
            DefaultNode.create() //
                    .name("Annotation Labels Create") //
                    .icon("../../node.png") //
                    .shortDescription("ViewSet for annotation labels.") //
                    .fullDescription("""
							\t\t\tLabels categorize case annotations (e.g. &quot;Important&quot;, &quot;Review&quot;).
							Private labels are only visible to their owner; public labels are visible to all.
							Staff users can see all labels.
							""") //
                    .sinceVersion(5, 9, 0) //
                    .ports(ports -> //
                            ports.addInputPort("Configuration Input", "Configuration data.",
                                    ConfigPortObject.TYPE).addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                                    .addOutputPort("Configuration Output",
                                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                            ConfigPortObject.TYPE))
                    .model(model -> model //
                            .parametersClass(AnnotationLabelsCreateNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute) //
                    ) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("api_annotation_labels_create", "POST /api/annotation_labels/" //
                    ) //
            ;

    /**
     * Passes the single static node definition to DefaultNodeFactory.
     */
    public AnnotationLabelsCreateNodeFactory()
    {
        super(NODE);
    }

}
