/*
 * Builds the Swing options tab for the recipe-card request and moves values between its widgets
 * and a CreateRecipeCardGetNodeSettings object. The constructor lays out six rows in one
 * GridBagLayout panel. Four of those rows pair a text field with a checkbox that decides whether
 * that value is sent. loadSettingsFrom fills the widgets from stored settings and then calls
 * updateComponents, so each text field's enabled state matches its checkbox. saveSettingsTo copies
 * the widgets back, validates and writes. All widgets are created in createOptionsPanel, which the
 * constructor calls, so updateComponents and the load and save methods depend on the constructor
 * having run.
 */
package com.bratavan.nodes.spoonacular.operation.createrecipecardget;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog for the "Create Recipe Card" node.
 */
class CreateRecipeCardGetNodeDialog extends NodeDialogPane {

    /**
     * Reused on every load and save: load fills it from the stored settings before the widgets are
     * set from it, and save overwrites every field from the widgets before writing.
     */
    private final CreateRecipeCardGetNodeSettings nodeSettings = new CreateRecipeCardGetNodeSettings();

    private JTextField id;
    private JTextField mask;
    /**
     * Each *Enabled checkbox controls whether its text field is editable here and whether the
     * model adds that value as a query parameter.
     */
    private JCheckBox maskEnabled;
    private JTextField backgroundImage;
    private JCheckBox backgroundImageEnabled;
    private JTextField backgroundColor;
    private JCheckBox backgroundColorEnabled;
    private JTextField fontColor;
    private JCheckBox fontColorEnabled;
    /**
     * Holds the ResponseMapper objects themselves; only the selected mapper's identifier string is
     * saved.
     */
    private JComboBox<ResponseMapper> resultFormat;


    /**
     * New pane for configuring the node.
     */
    CreateRecipeCardGetNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row uses three grid columns: a right-aligned clickable label, a middle cell holding a
     * checkbox or an empty placeholder, and a field that takes all extra width. The single
     * GridBagConstraints object is mutated row by row, so each block resets weightx, fill and
     * anchor before adding its label; otherwise values left by the previous field cell would carry
     * over.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        // A 2-pixel gap on every side of each cell.
        c.insets = new Insets(2,2,2,2);

        c.gridy = 0;
        c.gridx = 0;

        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton idLabel = new LabelButton("Id:");
            panel.add(idLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label fills the checkbox column so the id field stays in the third column,
            // lined up with the optional rows.
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            this.id = new JTextField(30);
            panel.add(id, c);

            c.gridy++;
            // Moves to the next row and back to the label column, which the next block relies on.
            c.gridx = 0;
        }
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton maskLabel = new LabelButton("Mask:");
            panel.add(maskLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            this.maskEnabled = new JCheckBox();
            // Clicking the checkbox itself changes the selection, so only the enabled states need
            // refreshing.
            maskEnabled.addActionListener(e -> updateComponents());
            // setSelected does not fire the checkbox's action listener, so the label flips the
            // selection by hand and calls updateComponents itself.
            maskLabel.addActionListener(e -> {
                maskEnabled.setSelected(!maskEnabled.isSelected());
                updateComponents();
            });
            panel.add(maskEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            this.mask = new JTextField(30);
            panel.add(mask, c);

            c.gridy++;
            c.gridx = 0;
        }
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton backgroundImageLabel = new LabelButton("Background Image:");
            panel.add(backgroundImageLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            this.backgroundImageEnabled = new JCheckBox();
            backgroundImageEnabled.addActionListener(e -> updateComponents());
            backgroundImageLabel.addActionListener(e -> {
                backgroundImageEnabled.setSelected(!backgroundImageEnabled.isSelected());
                updateComponents();
            });
            panel.add(backgroundImageEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            this.backgroundImage = new JTextField(30);
            panel.add(backgroundImage, c);

            c.gridy++;
            c.gridx = 0;
        }
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton backgroundColorLabel = new LabelButton("Background Color:");
            panel.add(backgroundColorLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            this.backgroundColorEnabled = new JCheckBox();
            backgroundColorEnabled.addActionListener(e -> updateComponents());
            backgroundColorLabel.addActionListener(e -> {
                backgroundColorEnabled.setSelected(!backgroundColorEnabled.isSelected());
                updateComponents();
            });
            panel.add(backgroundColorEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            this.backgroundColor = new JTextField(30);
            panel.add(backgroundColor, c);

            c.gridy++;
            c.gridx = 0;
        }
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton fontColorLabel = new LabelButton("Font Color:");
            panel.add(fontColorLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            this.fontColorEnabled = new JCheckBox();
            fontColorEnabled.addActionListener(e -> updateComponents());
            fontColorLabel.addActionListener(e -> {
                fontColorEnabled.setSelected(!fontColorEnabled.isSelected());
                updateComponents();
            });
            panel.add(fontColorEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            this.fontColor = new JTextField(30);
            panel.add(fontColor, c);

            c.gridy++;
            c.gridx = 0;
        }
        {
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton resultFormatLabel = new LabelButton("Result Format:");
            panel.add(resultFormatLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Entries come straight from MAPPERS; the ResponseMapper renderer draws each one.
            this.resultFormat = new JComboBox<>(CreateRecipeCardGetNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);

            c.gridy++;
        }


        return panel;
    }

    /**
     * Only the text fields are toggled; the checkboxes stay usable so a value can be switched back
     * on. A disabled field keeps its text and that text is still saved, so only the flag decides
     * whether the model sends it.
     */
    private void updateComponents() {
        mask.setEnabled(maskEnabled.isSelected());
        backgroundImage.setEnabled(backgroundImageEnabled.isSelected());
        backgroundColor.setEnabled(backgroundColorEnabled.isSelected());
        fontColor.setEnabled(fontColorEnabled.isSelected());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The id has no checkbox and is always copied; its text is not checked here.
        nodeSettings.id(id.getText());
        nodeSettings.mask(mask.getText());
        nodeSettings.maskEnabled(maskEnabled.isSelected());
        nodeSettings.backgroundImage(backgroundImage.getText());
        nodeSettings.backgroundImageEnabled(backgroundImageEnabled.isSelected());
        nodeSettings.backgroundColor(backgroundColor.getText());
        nodeSettings.backgroundColorEnabled(backgroundColorEnabled.isSelected());
        nodeSettings.fontColor(fontColor.getText());
        nodeSettings.fontColorEnabled(fontColorEnabled.isSelected());
        // Stores the identifier string rather than the mapper; getResponseMapper later matches it
        // against MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty result format throws
        // InvalidSettingsException and nothing is written to settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loading into nodeSettings first lets missing keys fall back to that class's defaults
        // before the widgets are filled.
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        mask.setText(nodeSettings.mask());
        maskEnabled.setSelected(nodeSettings.maskEnabled());
        backgroundImage.setText(nodeSettings.backgroundImage());
        backgroundImageEnabled.setSelected(nodeSettings.backgroundImageEnabled());
        backgroundColor.setText(nodeSettings.backgroundColor());
        backgroundColorEnabled.setSelected(nodeSettings.backgroundColorEnabled());
        fontColor.setText(nodeSettings.fontColor());
        fontColorEnabled.setSelected(nodeSettings.fontColorEnabled());
        // getResponseMapper returns the matching MAPPERS entry, or throws if the stored identifier
        // matches none, which aborts the load.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Must come after the checkboxes are set, because setSelected fires no action listener
        // that would otherwise sync the text fields.
        updateComponents();
    }
}
