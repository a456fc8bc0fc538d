/*
 * Builds the node's options tab, a grid holding a JSON editor for the request body, a
 * response-type choice and a result-format choice. It moves those values between the widgets and a
 * CaseMarkersCreateNodeSettings instance. Loading copies stored settings into the widgets and then
 * filters the result formats by the chosen response type; saving copies the widgets back,
 * validates them and writes them out. Changing the response type rebuilds the result-format list
 * so only mappers that support that type can be picked.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerscreate;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog for creating case markers.
 *
 */
class CaseMarkersCreateNodeDialog extends NodeDialogPane {
    /**
     * Holds values only while they pass between the widgets and the framework's settings objects;
     * the model keeps its own instance.
     */
    private final CaseMarkersCreateNodeSettings nodeSettings = new CaseMarkersCreateNodeSettings();

    private RTextScrollPane body;
    private JComboBox<String> responseType;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here will show up when
     * double clicking on the node in KNIME Analytics Platform.
     */
    CaseMarkersCreateNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row puts a label in column 0 anchored east, an empty spacer in column 1 and the input
     * in column 2. Only the input gets horizontal weight 1, so it takes all extra width when the
     * dialog is resized.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // Fills the spacer column so every row keeps the same three-column grid.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle("text/json");
        textArea.setAntiAliasingEnabled(true);
        // The scroll pane is kept rather than the text area; loading and saving reach the text
        // through getTextArea().
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), constraints);

        constraints.gridx++;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        responseType = new JComboBox<>(CaseMarkersCreateNodeSettings.RESPONSE_TYPE_VALUES);
        // Also fires when loadSettingsFrom sets the response type from code, not only on user
        // clicks.
        responseType.addActionListener(e -> updateComponents());
        panel.add(responseType, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        resultFormat = new JComboBox<>(CaseMarkersCreateNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());

        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    /**
     * Rebuilds the result-format list from MAPPERS in array order, keeping only mappers whose
     * supportsResponseType accepts the selected response type. removeAllItems clears the selection
     * and the first mapper added becomes selected. So setSelectedItem restores the earlier choice
     * only if it is still in the list; otherwise the first supported mapper stays selected.
     */
    private void updateComponents() {
        final Object previousSelection = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();

        for(final ResponseMapper mapper : CaseMarkersCreateNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String)responseType.getSelectedItem())) {
                resultFormat.addItem(mapper);
            }
        }

        resultFormat.setSelectedItem(previousSelection);
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.responseType((String)responseType.getSelectedItem());
        // Stores the selected mapper's identifier rather than the mapper, so a result format must
        // be selected when saving.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Runs before writing, so an empty result format raises InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        body.getTextArea().setText(nodeSettings.body());
        // Selecting the response type already triggers updateComponents through the listener,
        // before the stored mapper is selected.
        responseType.setSelectedItem(nodeSettings.responseType());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Filters again now that both selections are set, so the list matches the loaded response
        // type and keeps the loaded mapper if it supports that type.
        updateComponents();
    }
}
