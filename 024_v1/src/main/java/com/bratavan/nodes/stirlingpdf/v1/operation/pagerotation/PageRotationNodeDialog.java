/*
 * Presents a single options tab where the user picks the input file, an optional comparator, a
 * rotation value and a result format, and moves those values between the Swing components and a
 * private PageRotationNodeSettings instance. Loading copies persisted settings into that object
 * and then into the components. Saving runs the other way: it reads each component into the
 * object, validates it and writes it out. The comparator drop-down is editable only while its
 * checkbox is ticked, and updateComponents restores that link after every toggle and after every
 * load.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pagerotation;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "PageRotation" Node.
 * Page rotation
 *
 * <p>This node dialog derives from {@link NodeDialogPane} and lays out
 * its standard components in a single options tab.
 */
class PageRotationNodeDialog extends NodeDialogPane {
    
    /**
     * Scratch copy used only to convert between components and persisted settings; it is filled on
     * load and overwritten on save, and is separate from the model's own instance.
     */
    private final PageRotationNodeSettings nodeSettings;

    private FilePicker fileInput;
    private JComboBox<String> comparator;
    private JCheckBox comparatorEnabled;
    private JSpinner rotation;
    private JComboBox<ResponseMapper> resultFormat;

    PageRotationNodeDialog() {
        super();
        
        nodeSettings = new PageRotationNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a three-column grid with one row per setting: a right-aligned label, a middle cell
     * holding either a checkbox or an empty placeholder, and the editor. Only the editor gets
     * horizontal weight, so it stretches to fill spare width. The shared constraints object c is
     * mutated between adds, so each row block resets gridx, weightx, fill and anchor first and
     * advances gridy at the end.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        
        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
    
            final LabelButton fileInputLabel = new LabelButton("File Input:");
            panel.add(fileInputLabel, c);
    
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label fills the middle column so this row's editor lines up with the
            // comparator row, whose middle cell holds the checkbox.
            panel.add(new JLabel(""), c);
    
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
    
            fileInput = new FilePicker();
            panel.add(fileInput, c);
            c.gridy++;
        }

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton comparatorLabel = new LabelButton("Comparator:");
            panel.add(comparatorLabel, c);
    
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            comparatorEnabled = new JCheckBox();
            // Ticking the box directly only needs the comparator's enabled state refreshed.
            comparatorEnabled.addActionListener(e -> updateComponents());
            // Clicking the label flips the checkbox by hand. setSelected raises no action event,
            // so updateComponents must be called explicitly here as well.
            comparatorLabel.addActionListener(e -> {
                comparatorEnabled.setSelected(!comparatorEnabled.isSelected());
                updateComponents();
            });
            panel.add(comparatorEnabled, c);
    
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
    
            comparator = new JComboBox<>(PageRotationNodeSettings.COMPARATOR_VALUES);
            panel.add(comparator, c);
            c.gridy++;
        }

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
    
            final LabelButton rotationLabel = new LabelButton("Rotation:");
            panel.add(rotationLabel, c);
    
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
    
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
    
            // The spinner steps by 1 starting at the default. Because the minimum and maximum
            // constants are both null, SpinnerNumberModel sets no lower or upper bound, so any
            // integer can be entered.
            rotation = new JSpinner(new SpinnerNumberModel(
                PageRotationNodeSettings.ROTATION_DEFAULT_VALUE,
                PageRotationNodeSettings.ROTATION_MINIMUM_VALUE,
                PageRotationNodeSettings.ROTATION_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(rotation, c);
            c.gridy++;
        }

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);
    
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
    
            resultFormat = new JComboBox<>(PageRotationNodeSettings.MAPPERS);
            // The items are ResponseMapper objects, so a dedicated renderer draws them in the
            // list.
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        }

        return panel;
    }

    /**
     * The comparator value is kept whether or not the box is ticked; only the flag decides whether
     * the model sends it.
     */
    private void updateComponents() {
        comparator.setEnabled(comparatorEnabled.isSelected());
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        
        // Every component is read into the settings object before validation, so the check sees
        // exactly what the user entered. An empty file selection makes validateSettings throw, and
        // then nothing is written.
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.comparator((String) comparator.getSelectedItem());
        nodeSettings.comparatorEnabled(comparatorEnabled.isSelected());
        // The cast unboxes the spinner's Integer value.
        nodeSettings.rotation((int) rotation.getValue());
        // The stored format is the mapper's identifier string, which getResponseMapper turns back
        // into a mapper on load.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        
        // Absent keys fall back to defaults inside loadSettingsFrom, so a node that was never
        // configured still loads.
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        comparator.setSelectedItem(nodeSettings.comparator());
        comparatorEnabled.setSelected(nodeSettings.comparatorEnabled());
        rotation.setValue(nodeSettings.rotation());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Required because setSelected on the checkbox raises no action event, so the listener
        // alone would leave the comparator's enabled state stale.
        updateComponents();
    }

}
