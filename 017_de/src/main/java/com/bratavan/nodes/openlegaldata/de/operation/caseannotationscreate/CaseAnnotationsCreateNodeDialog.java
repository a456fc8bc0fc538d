/*
 * Builds the node's "Options" tab with three inputs: a syntax-highlighted JSON editor for the
 * request body, a response type chooser and a result format chooser. Changing the response type
 * re-filters the result formats, so only mappers that support that type are offered. Loading
 * copies the stored settings into a private settings object and then into the widgets. Saving
 * copies the widget values back into that object and validates them before anything is written.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseannotationscreate;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog of the case annotations create node.
 */
class CaseAnnotationsCreateNodeDialog extends NodeDialogPane {

    /**
     * Staging copy used only to move values between the widgets and the stored settings. The node
     * model creates its own separate instance.
     */
    private final CaseAnnotationsCreateNodeSettings nodeSettings = new CaseAnnotationsCreateNodeSettings();
    private RTextScrollPane body;
    private JComboBox<String> responseType;
    /**
     * Offers entries from the settings class's MAPPERS, but which ones are listed depends on the
     * selected response type.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog pane for configuring the node. The dialog created here will show up when double
     * clicking on a node in KNIME Analytics Platform.
     */
    CaseAnnotationsCreateNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows on a grid. Each row has a right-aligned label in column 0, an empty
     * spacer label in column 1 and the input in column 2. Only the input has horizontal weight, so
     * it takes up any extra width. One constraints object is reused, so each row resets gridx,
     * weightx, fill and anchor before adding its parts.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // Body
        var label = new LabelButton("Body:");
        panel.add(label, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        var textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        // The scroll pane is kept rather than the text area, so loading and saving reach the text
        // through getTextArea.
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Response Type:"), c);

        c.gridx++;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        responseType = new JComboBox<>(CaseAnnotationsCreateNodeSettings.RESPONSE_TYPE_VALUES);
        // Fires on every selection change, including changes made by code while settings load, and
        // re-filters the result formats each time.
        responseType.addActionListener(e -> updateComponents());
        panel.add(responseType, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(CaseAnnotationsCreateNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Rebuilds the result format list from MAPPERS, keeping only mappers that support the selected
     * response type, then tries to restore the previous choice. After removeAllItems, the first
     * mapper added becomes selected. If the old choice is not among the new items, Swing leaves
     * that first one selected, because the combo box is not editable.
     */
    private void updateComponents() {
        var selectedItem = resultFormat.getSelectedItem();
        resultFormat.removeAllItems();
        for (var mapper : CaseAnnotationsCreateNodeSettings.MAPPERS) {
            if (mapper.supportsResponseType((String) responseType.getSelectedItem()))
                resultFormat.addItem(mapper);
        }
        resultFormat.setSelectedItem(selectedItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Save the settings to NodeSettings object and call validate on it
        // This ensures both NodeDialog and NodeModel use the same validation
        nodeSettings.body(body.getTextArea().getText());
        nodeSettings.responseType((String) responseType.getSelectedItem());
        // Stores only the mapper's identifier string. getResponseMapper in the settings class
        // later finds the mapper again by that identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an invalid result format throws here and nothing is
        // saved to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // Read the NodeSettings object into the NodeDialog forms
        body.getTextArea().setText(nodeSettings.body());
        // The response type is set before the result format. The updateComponents call that
        // follows then filters the formats for that type and keeps the loaded format selected if
        // it is still offered.
        responseType.setSelectedItem(nodeSettings.responseType());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
