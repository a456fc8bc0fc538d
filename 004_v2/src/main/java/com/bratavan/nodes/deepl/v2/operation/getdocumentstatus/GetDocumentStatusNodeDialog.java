/*
 * Builds the single options tab for the document-status node and copies values between its three
 * widgets and a GetDocumentStatusNodeSettings instance. The constructor lays out the tab once. The
 * framework then calls loadSettingsFrom to fill the widgets from stored settings and
 * saveSettingsTo to write them back. Saving runs the same validation as the model, so an empty ID
 * or key is rejected when the dialog is applied. The combo box holds the shared MAPPERS array, so
 * the selected item and the stored format identifier refer to the same objects.
 */
package com.bratavan.nodes.deepl.v2.operation.getdocumentstatus;

import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetDocumentStatusNodeDialog extends NodeDialogPane {

    /* ------- Models/Classes ------- */
    private final GetDocumentStatusNodeSettings nodeSettings = new GetDocumentStatusNodeSettings();

    /* ------- UI Components ------- */
    private JTextField documentId;
    private JTextField documentKey;
    private JComboBox<ResponseMapper> resultFormat;

    /* ------- Constructor ------- */
    GetDocumentStatusNodeDialog() {
        // All widgets are created here, so the fields are non-null by the time the framework calls
        // load or save.
        addTab("Options", createOptionsPanel());
    }

    /* ------- UI Configuration ------- */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row must reset gridx, weightx,
        // fill and anchor before placing its label.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        // DocumentId text entry components
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        LabelButton documentIdLabel = new LabelButton("Document ID:");
        panel.add(documentIdLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty label fills column 1 as a spacer, which keeps every input in column 2.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        // Only the input column gets horizontal weight, so extra dialog width goes to the text
        // fields and the combo box.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        documentId = new JTextField(30);
        panel.add(documentId, constraints);

        // DocumentKey text entry components
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        LabelButton documentKeyLabel = new LabelButton("Document Key:");
        panel.add(documentKeyLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        documentKey = new JTextField(30);
        panel.add(documentKey, constraints);

        // ResponseFormat selection components
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;

        LabelButton resultFormatLabelButton = new LabelButton("Result Format:");
        panel.add(resultFormatLabelButton, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The items are the MAPPERS instances themselves, and a non-empty array leaves the first
        // one selected by default.
        resultFormat = new JComboBox<>(GetDocumentStatusNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {
        // nothing to update
    }

    /* ------- Loading/Saving Settings ------- */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.documentId(documentId.getText());
        nodeSettings.documentKey(documentKey.getText());
        // Only the identifier of the selected mapper is stored; the cast holds because every item
        // is a ResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an empty ID or key throws
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to the null defaults, and setText with null leaves the text
        // fields empty.
        nodeSettings.loadSettingsFrom(settings);

        documentId.setText(nodeSettings.documentId());
        documentKey.setText(nodeSettings.documentKey());
        // Passes one of the MAPPERS objects found by identifier; if no mapper matches the stored
        // identifier, getResponseMapper throws NoSuchElementException before this selects
        // anything.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
