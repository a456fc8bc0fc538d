/*
 * Builds the Swing configuration dialog of a node that scales PDF pages, with one grid row each
 * for the input file, page size, scale factor and result format. The dialog keeps its own
 * ScalePagesNodeSettings object and uses it as the go-between: loading fills it from the stored
 * settings and then copies its values into the components. Saving runs the other way, then
 * validates and writes it. The two optional inputs each have a checkbox, and updateComponents
 * enables the input only while its checkbox is ticked.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.scalepages;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

/**
 * <code>NodeDialog</code> for the "ScalePages" Node.
 */
class ScalePagesNodeDialog extends NodeDialogPane {

    /**
     * Staging object filled from the components before each save and read back into them after
     * each load.
     */
    private final ScalePagesNodeSettings nodeSettings;

    // Components
    private FilePicker fileInput;
    private JComboBox<String> pageSize;
    private JCheckBox pageSizeEnabled;
    private JTextField scaleFactor;
    private JCheckBox scaleFactorEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node dialog.
     */
    ScalePagesNodeDialog() {
        super();

        this.nodeSettings = new ScalePagesNodeSettings();

        // Everything lives on a single "Options" tab.
        final Component mainPanel = this.createOptionsPanel();
        this.addTab("Options", mainPanel);
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; any value left unset would carry over from the cell before.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // File Input
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);

        // An empty label fills the checkbox column, so the file picker lines up in column two with
        // the other inputs; the file has no enable toggle because it is required.
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.fileInput = new FilePicker();
        panel.add(this.fileInput, c);

        // Page Size
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var pageSizeLabel = new LabelButton("Page Size:");
        panel.add(pageSizeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.pageSizeEnabled = new JCheckBox();
        // Clicking the checkbox itself changes its state, so only the enabled state of the field
        // needs refreshing.
        this.pageSizeEnabled.addActionListener(e -> this.updateComponents());
        pageSizeLabel.addActionListener(e -> {
            // setSelected does not fire the checkbox's action listeners, so updateComponents has
            // to be called directly afterwards.
            this.pageSizeEnabled.setSelected(!this.pageSizeEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.pageSizeEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come from the settings class, so the combo box and the stored values use the
        // same strings.
        this.pageSize = new JComboBox<>(ScalePagesNodeSettings.PAGE_SIZE_VALUES);
        panel.add(this.pageSize, c);

        // Scale Factor
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var scaleFactorLabel = new LabelButton("Scale Factor:");
        panel.add(scaleFactorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.scaleFactorEnabled = new JCheckBox();
        this.scaleFactorEnabled.addActionListener(e -> this.updateComponents());
        scaleFactorLabel.addActionListener(e -> {
            this.scaleFactorEnabled.setSelected(!this.scaleFactorEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.scaleFactorEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The factor is kept as raw text, with 30 columns as its preferred width, and is not
        // parsed or range-checked in the dialog.
        this.scaleFactor = new JTextField(30);
        panel.add(this.scaleFactor, c);

        // Result Format:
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
        this.resultFormat = new JComboBox<>(ScalePagesNodeSettings.MAPPERS);
        // The custom renderer decides how each ResponseMapper entry is shown in the list.
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Disabling a field only greys it out; its value is kept and still saved, together with the
     * flag that tells whether it applies.
     */
    private void updateComponents() {
        this.pageSize.setEnabled(this.pageSizeEnabled.isSelected());
        this.scaleFactor.setEnabled(this.scaleFactorEnabled.isSelected());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies every component value into the staging settings, including values of disabled
        // fields.
        this.nodeSettings.fileInput(this.fileInput.getFile());
        this.nodeSettings.pageSize((String) this.pageSize.getSelectedItem());
        this.nodeSettings.pageSizeEnabled(this.pageSizeEnabled.isSelected());
        this.nodeSettings.scaleFactor(this.scaleFactor.getText());
        this.nodeSettings.scaleFactorEnabled(this.scaleFactorEnabled.isSelected());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validating before writing means an invalid dialog throws InvalidSettingsException and
        // nothing reaches the settings store.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] _specs)
            throws NotConfigurableException {
        // Loads into the staging object first, so its fallbacks cover missing keys before any
        // component is touched.
        this.nodeSettings.loadSettingsFrom(settings);

        this.fileInput.setFile(this.nodeSettings.fileInput());
        this.pageSize.setSelectedItem(this.nodeSettings.pageSize());
        this.pageSizeEnabled.setSelected(this.nodeSettings.pageSizeEnabled());
        this.scaleFactor.setText(this.nodeSettings.scaleFactor());
        this.scaleFactorEnabled.setSelected(this.nodeSettings.scaleFactorEnabled());
        // getResponseMapper throws if the stored format matches no entry in MAPPERS, which stops
        // the dialog from opening with an unknown choice.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        // setSelected and setText fire no action events, so the enabled states are refreshed here
        // to match the loaded checkboxes.
        this.updateComponents();
    }
}
