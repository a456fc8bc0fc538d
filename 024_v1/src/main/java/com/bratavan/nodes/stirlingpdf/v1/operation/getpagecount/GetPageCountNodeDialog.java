/*
 * Builds the node's single "Options" tab, with one row for picking the input file and one for
 * choosing a result format, and moves values between these widgets and the stored node settings.
 * On load, the stored settings are read into a private GetPageCountNodeSettings instance and then
 * pushed into the widgets. On save, the widget values are copied back into that instance, checked,
 * and then written out. A failed check throws, so the settings are not saved.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getpagecount;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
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

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

@SuppressWarnings("serial")
class GetPageCountNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and the settings store, used by both loadSettingsFrom and
     * saveSettingsTo. It stays separate from the model's own settings instance.
     */
    private final GetPageCountNodeSettings nodeSettings = new GetPageCountNodeSettings();

    private FilePicker fileInput;
    private JComboBox<ResponseMapper> resultFormat;

    GetPageCountNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row has three grid columns: a right-aligned label in column 0, an empty spacer
        // label in column 1, and the editor in column 2.
        c.gridy = 0;

        c.gridx = 0;
        // Weight 0 keeps the label column at its preferred width, so all extra horizontal space
        // goes to the editor column, which has weight 1 and HORIZONTAL fill.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.fileInput = new FilePicker();
        panel.add(this.fileInput, c);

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
        // The combo holds the ResponseMapper objects themselves rather than strings, so its
        // selection can be cast back to a mapper on save and matched against a mapper on load.
        this.resultFormat = new JComboBox<>(GetPageCountNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.fileInput(this.fileInput.getFile());
        // Stores only the mapper's identifier string, which the settings later turn back into a
        // mapper object.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Checking before writing means an empty file path or format throws
        // InvalidSettingsException, and nothing is saved.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.fileInput.setFile(this.nodeSettings.fileInput());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }
}
