/*
 * Defines the KNIME node for GET /api/case_annotations/{id}/, described once as a DefaultNode and
 * passed to DefaultNodeFactory. It has the same ports and shared HttpRequestNodeModel configure
 * and execute hooks as the partial-update node. Its settings class is
 * CaseAnnotationsReadNodeParameters, which sends no request body.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationsread;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class CaseAnnotationsReadNodeFactory extends DefaultNodeFactory {

    /**
     * Static and therefore shared by all factory instances; the keywords carry the operation id
     * and the method-and-path string for node search.
     */
    private static final DefaultNode NODE = DefaultNode
            .create()
            .name("Case Annotations Read")
            .icon("../../node.png")
            .shortDescription("ViewSet for case annotations.")
            .fullDescription(
                """
			Annotations attach a label and optional text to a specific case.
Visibility follows the label's privacy setting: annotations with private
labels are only visible to the label owner.
""")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                .addOutputTable(
                    "Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort(
                    "Configuration Output",
                    """
                            Configuration data (this is the same as the input port; it is provided as \
                            passthrough for sequentially chaining nodes to declutter your workflow connections).""",
                    ConfigPortObject.TYPE))
            .model(model -> model
                .parametersClass(CaseAnnotationsReadNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"api_case_annotations_read", "GET /api/case_annotations/{id}/"});

    /**
     * Every instance wraps the same NODE description.
     */
    public CaseAnnotationsReadNodeFactory() {
        super(NODE);
    }
}
