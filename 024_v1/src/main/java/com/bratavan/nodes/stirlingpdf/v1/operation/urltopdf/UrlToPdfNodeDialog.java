/*
 * Builds the Swing options tab for the URL-to-PDF node and copies values between a URL text field,
 * a result format combo box and an UrlToPdfNodeSettings instance. The constructor creates the
 * layout once. loadSettingsFrom pushes stored values into the controls. saveSettingsTo pulls them
 * back, validates and writes them. The settings instance here serves only this exchange and is
 * separate from the model's own.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.urltopdf;

import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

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

class UrlToPdfNodeDialog extends NodeDialogPane {

    // Settings object holding the model of the dialog
    private final UrlToPdfNodeSettings nodeSettings = new UrlToPdfNodeSettings();

    // Url Input
    private JTextField urlInput;

    // Result Format
    private JComboBox<ResponseMapper> resultFormat;



    /**
     * New pane for configuring the node. The dialog has an "Options" tab for
     * the endpoint specific options.
     */
    UrlToPdfNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: an east-anchored label, an empty JLabel spacer, and the
     * input control. Only the control gets weightx 1 and horizontal fill, so it stretches with the
     * dialog while the labels keep their size.
     */
    private Component createOptionsPanel() {

        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        final var c = new GridBagConstraints();
        c.insets = new Insets(2,2,2,2);

        // "Url Input" controls
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var urlInputLabel = new LabelButton("Url Input:");
        panel.add(urlInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The 30 columns set the field's preferred width; the horizontal fill can still widen it.
        urlInput = new JTextField(30);
        panel.add(urlInput, c);
        // The next gridy places the result format row below the URL row.
        c.gridy++;

        // "Result Format" controls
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
        // Entries come from the shared MAPPERS array, so they are the same objects
        // getResponseMapper returns, letting setSelectedItem in loadSettingsFrom select them.
        resultFormat = new JComboBox<>(UrlToPdfNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.urlInput(urlInput.getText());
        // Only the identifier of the selected mapper is kept in the settings.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validating before saving means an empty URL field aborts the save with
        // InvalidSettingsException and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        urlInput.setText(nodeSettings.urlInput());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
