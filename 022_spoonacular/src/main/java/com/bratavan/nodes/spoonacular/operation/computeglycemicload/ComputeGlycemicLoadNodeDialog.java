/*
 * Shows the node's settings dialog: a single "Options" tab with three rows for the language, the
 * JSON request body and the result format. The widgets are built once in the constructor.
 * loadSettingsFrom copies values from the NodeSettings into a ComputeGlycemicLoadNodeSettings and
 * then into the widgets. saveSettingsTo copies them back, validates them and writes them out. The
 * language combo box is editable only while its checkbox is ticked, and updateComponents keeps the
 * two in step after every toggle and every load.
 */
package com.bratavan.nodes.spoonacular.operation.computeglycemicload;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
 * <code>NodeDialog</code> for the "Spoonacular" Node.
 */
class ComputeGlycemicLoadNodeDialog extends NodeDialogPane
{

    /**
     * Holds values on their way between the widgets and the NodeSettings objects. Each load and
     * save reuses it, and it is separate from the model's own settings instance.
     */
    private final ComputeGlycemicLoadNodeSettings nodeSettings
        = new ComputeGlycemicLoadNodeSettings();

    /**
     * Is disabled unless languageEnabled is selected. The model sends the "language" query
     * parameter only when that flag is saved as true.
     */
    private JComboBox<String> language;

    private JCheckBox languageEnabled;

    private RTextScrollPane body;

    /**
     * Holds ResponseMapper objects rather than strings, so the saved value is the mapper's
     * identifier and loading resolves that identifier back to a mapper.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ComputeGlycemicLoadNodeDialog()
    {
        // The whole layout is created here, before any settings arrive, so the load and save
        // methods can assume every widget field is non-null.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel()
    {
        // Every row uses three GridBag columns: the label on the right of column 0, a checkbox or
        // blank placeholder in column 1, and the input stretching across column 2.
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is changed and reused for every add, which works because
        // GridBagLayout copies the constraints when a component is added.
        final GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        // Add input for endpoint parameter Language: language
        {
            // These values are reset at the start of each row because the previous row's input
            // left weightx at 1 and fill at HORIZONTAL.
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton labelButton = new LabelButton("Language:");
            panel.add(labelButton, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            this.languageEnabled = new JCheckBox();
            this.languageEnabled.addActionListener(e -> updateComponents());
            // Clicking the label toggles the checkbox. setSelected does not fire the checkbox's
            // ActionListener, so updateComponents has to be called explicitly here.
            labelButton.addActionListener(e -> {
                this.languageEnabled.setSelected(
                    !this.languageEnabled.isSelected());
                updateComponents();
            });
            panel.add(this.languageEnabled, c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            this.language = new JComboBox<>(
                ComputeGlycemicLoadNodeSettings.LANGUAGE_VALUES);
            panel.add(this.language, c);
        }

        // Add input for body parameter Body of request: body
        {
            ++c.gridy;

            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton labelButton = new LabelButton("Body:");
            panel.add(labelButton, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label fills column 1 so the body editor lines up in column 2 with the
            // language combo box.
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            final RSyntaxTextArea textArea = new RSyntaxTextArea();
            textArea.setCodeFoldingEnabled(true);
            // JSON highlighting and folding only help with editing. The text is saved exactly as
            // typed and is not checked here.
            textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            textArea.setAntiAliasingEnabled(true);
            this.body = new RTextScrollPane(textArea);
            // Asks for a 400 by 300 pixel editor. This row is the tallest one in the panel.
            this.body.setPreferredSize(new Dimension(400, 300));
            panel.add(this.body, c);
        }

        // Number of accepted response content types (media types): 1

        // Parameters specified as output columns:
        {
            ++c.gridy;

            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final LabelButton labelButton
                = new LabelButton("Result Format:");
            panel.add(labelButton, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            this.resultFormat = new JComboBox<>(
                ComputeGlycemicLoadNodeSettings.MAPPERS);
            this.resultFormat.setRenderer(
                new ResponseMapper.ListCellRenderer());
            panel.add(this.resultFormat, c);
        }

        ++c.gridy;

        return panel;
    }

    /**
     * Called after any change to the checkbox, whether by the user or by loading, so the enabled
     * state of the combo box always follows the checkbox.
     */
    private void updateComponents()
    {
        this.language.setEnabled(this.languageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
        throws InvalidSettingsException
    {
        // The combo box is not editable, so the selected item is one of LANGUAGE_VALUES.
        this.nodeSettings.language((String)this.language.getSelectedItem());

        this.nodeSettings.languageEnabled(this.languageEnabled.isSelected());

        this.nodeSettings.body(this.body.getTextArea().getText());

        this.nodeSettings.resultFormat(
            ((ResponseMapper)this.resultFormat.getSelectedItem())
                .identifier());

        // Validation runs before anything is written, so an empty result format raises
        // InvalidSettingsException and nothing is saved.
        this.nodeSettings.validateSettings();

        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings,
        final PortObjectSpec[] specs) throws NotConfigurableException
    {
        this.nodeSettings.loadSettingsFrom(settings);

        // A non-editable JComboBox ignores a value that is not in its list, so an unknown stored
        // language leaves the current selection as it was.
        this.language.setSelectedItem(this.nodeSettings.language());

        this.languageEnabled.setSelected(this.nodeSettings.languageEnabled());

        this.body.getTextArea().setText(this.nodeSettings.body());

        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // entry in MAPPERS.
        this.resultFormat.setSelectedItem(
            this.nodeSettings.getResponseMapper());

        // Has to run last, after the checkbox has been set from the settings, so the combo box's
        // enabled state matches the loaded flag.
        updateComponents();
    }

}
