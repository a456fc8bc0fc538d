/*
 * Builds the Options tab that edits the recipe taste request settings: a numeric id, an optional
 * normalize flag, an optional rgb text and the result format. Each row has a label, then either an
 * enable checkbox for an optional value or an empty placeholder, then the value widget.
 * loadSettingsFrom copies stored settings into the widgets and refreshes which inputs are enabled.
 * saveSettingsTo copies the widgets back, validates them and writes them. The dialog keeps its own
 * settings instance, separate from the model's.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipetastebyid;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the <em>VisualizeRecipeTasteByIDNode</em> Node.
 * Visualize Recipe Taste
 *
 * This operation refers to the recipe by its ID and returns its taste profile.
 *
 */
class VisualizeRecipeTasteByIDNodeDialog extends NodeDialogPane {
    /**
     * Reused for every load and save; each load overwrites it from the stored settings, so nothing
     * from an earlier dialog session survives.
     */
    private final VisualizeRecipeTasteByIDNodeSettings nodeSettings;
    private JSpinner id;
    private JCheckBox normalize;
    /**
     * Each Enabled checkbox decides whether its optional value is sent, while the value widget
     * keeps its content even when disabled.
     */
    private JCheckBox normalizeEnabled;
    private JTextField rgb;
    private JCheckBox rgbEnabled;
    private JComboBox<ResponseMapper> resultFormat;
    
    VisualizeRecipeTasteByIDNodeDialog() {
        this.nodeSettings = new VisualizeRecipeTasteByIDNodeSettings();
        super.addTab("Options", createOptionsPanel());
    }
    
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is changed and reused for every cell, so each row must reset
        // gridx, weightx, fill and anchor before adding its label; otherwise the value-column
        // stretch and fill would carry into the label column.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the enable column because the id is always sent and has no
        // toggle, which keeps its spinner aligned with the optional rows.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Null minimum and maximum leave the spinner unbounded; it starts at the default 0 and
        // steps by 1, and its Integer values let saveSettingsTo cast getValue to Integer.
        this.id = new JSpinner(new SpinnerNumberModel(VisualizeRecipeTasteByIDNodeSettings.ID_DEFAULT_VALUE, VisualizeRecipeTasteByIDNodeSettings.ID_MINIMUM_VALUE, VisualizeRecipeTasteByIDNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.id, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        
        LabelButton normalizeLabel = new LabelButton("Normalize:");
        panel.add(normalizeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.normalizeEnabled = new JCheckBox();
        normalizeEnabled.addActionListener(e -> this.updateComponents());
        // Clicking the label toggles the enable checkbox, but setSelected fires no action event,
        // so updateComponents has to be called here explicitly.
        normalizeLabel.addActionListener(e -> {
            this.normalizeEnabled.setSelected(!this.normalizeEnabled.isSelected());
            this.updateComponents();
        });
        
        panel.add(this.normalizeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The "true" text is only a caption; the checkbox selection is the boolean that becomes
        // the normalize value.
        this.normalize = new JCheckBox("true");
        panel.add(this.normalize, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        
        LabelButton rgbLabel = new LabelButton("Rgb:");
        panel.add(rgbLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.rgbEnabled = new JCheckBox();
        rgbEnabled.addActionListener(e -> this.updateComponents());
        rgbLabel.addActionListener(e -> {
            this.rgbEnabled.setSelected(!this.rgbEnabled.isSelected());
            this.updateComponents();
        });
        
        panel.add(this.rgbEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Thirty columns only sets the preferred width; the length of the text is not limited.
        this.rgb = new JTextField(30);
        panel.add(this.rgb, c);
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
        // Items are the MAPPERS instances themselves, the same objects getResponseMapper returns,
        // so setSelectedItem on load finds the matching entry.
        this.resultFormat = new JComboBox<>(VisualizeRecipeTasteByIDNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
        c.gridy++;
        return panel;
    }
    
    /**
     * Greys out each value widget whose enable checkbox is clear; the disabled value is still
     * saved, only the flag changes what is sent.
     */
    private void updateComponents() {
        this.normalize.setEnabled(this.normalizeEnabled.isSelected());
        this.rgb.setEnabled(this.rgbEnabled.isSelected());
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are copied even from disabled widgets so they come back if re-enabled; only the
        // Enabled flags decide what execute sends.
        this.nodeSettings.id(((Integer) this.id.getValue()).intValue());
        this.nodeSettings.normalize(this.normalize.isSelected());
        this.nodeSettings.normalizeEnabled(this.normalizeEnabled.isSelected());
        this.nodeSettings.rgb(this.rgb.getText());
        this.nodeSettings.rgbEnabled(this.rgbEnabled.isSelected());
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        
        // Validation runs before anything is written, so an empty result format throws
        // InvalidSettingsException and leaves the stored settings unchanged.
        nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.id.setValue(this.nodeSettings.id());
        this.normalize.setSelected(this.nodeSettings.normalize());
        this.normalizeEnabled.setSelected(this.nodeSettings.normalizeEnabled());
        // A null stored rgb leaves the field empty, so a later save writes an empty string instead
        // of null.
        this.rgb.setText(this.nodeSettings.rgb());
        this.rgbEnabled.setSelected(this.nodeSettings.rgbEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // Must come after the checkboxes are set, so the enabled states match the loaded flags.
        this.updateComponents();
    }
    
}
